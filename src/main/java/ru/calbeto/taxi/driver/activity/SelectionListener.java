package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

/**
 * Callback that the contact adapter calls with its live selection Vector after each toggle.
 */
public interface SelectionListener {
    void onSelectionChanged(Vector items);
}
