/*
 * hideCounterAt selects a counter by list position and hideCounter by the item itself, while
 * showCounter takes both the item and the place to put it.
 */
package ru.calbeto.taxi.driver.ui.controls;

import ru.calbeto.taxi.driver.ui.CounterItem;

/**
 * Host of counter views: shows or hides counters, switches the fare and sends commands.
 */
public interface CounterViewListener {
    void sendCommand(byte command, int value);

    void hideCounterAt(int position);

    void hideCounter(CounterItem counter);

    void showCounter(CounterItem counter, int position);

    void setFare(int fare);
}
