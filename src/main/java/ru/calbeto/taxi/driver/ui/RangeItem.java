/*
 * Holds a slider field whose value is an Integer. The int setter keeps that Integer within min and
 * max.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A slider field (type 7) from min to max; its raw value is an Integer.
 */
public class RangeItem extends InputItem {
    public int min;
    public int max;

    public RangeItem(String caption, byte[] bytes, int min, int max, int value) {
        super(7, caption, bytes, Integer.valueOf(value));
        this.min = min;
        this.max = max;
    }

    public void setValue(int value) {
        // Clamps into [min, max]. Example: min 0 and max 10 turn 15 into 10 and -3 into 0.
        this.value = Integer.valueOf(Math.max(min, Math.min(max, value)));
    }
}
