/*
 * Declares callbacks only; when and on which thread they come is not fixed here.
 */
package ru.calbeto.taxi.driver.ui.controls;

/**
 * Receives taxometer changes: a new tariff interval (1 = by time) with the current speed, and a
 * flag value.
 */
public interface TaxometerListener {
    void onIntervalChange(byte intervalType, int speed);

    void onFlag(int flagValue);
}
