/*
 * Holds no state: callers first ask getTaximeter, then call setFare on what it returns.
 */
package ru.calbeto.taxi.driver.util;

/**
 * The driver's controls that list screens reach through their host: for now the taximeter,
 * whose fare mode a counter row switches (setFare; 4 turns the previous mode off). The engine
 * side implements it and the activity hands it to ConnectedFragment.
 */
public interface DriverController {
    Taximeter getTaximeter();

    interface Taximeter {
        void setFare(int fare);
    }
}
