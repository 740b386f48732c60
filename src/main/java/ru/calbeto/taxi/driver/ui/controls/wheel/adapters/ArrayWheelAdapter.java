/*
 * Adds no behaviour to WheelItemAdapter: the array is kept as given, and each element shows its
 * toString.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel.adapters;

import android.content.Context;

/**
 * A wheel adapter over an array; subclasses say how an element reads (getItemText).
 */
public class ArrayWheelAdapter extends WheelItemAdapter {
    public ArrayWheelAdapter(Context context, Object[] items) {
        super(context, items);
    }
}
