package ru.calbeto.monitor;

/** The terminal a PeriodicMonitor watches. */
public interface Terminal {
}
