/*
 * Receives LocationTracker state codes: 0 no position, 1 waiting for satellites, 2 receiving.
 */
package ru.calbeto.gps;

public interface StateObserver {
	public abstract void onStateChanged(int state);
}
