package ru.calbeto.taxi.driver.ui;

/**
 * A screen that shows only counters.
 */
public class Counters extends ScreenState {
}
