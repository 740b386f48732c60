/*
 * Adds a digit limit to a number field. The value stays a String, so getValue sends it as it was
 * typed.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A number field; maxLength &gt; 0 limits the digits typed.
 */
public class NumberItem extends InputItem {
    public int maxLength;

    public NumberItem(int type, String caption, byte[] bytes, String value, int maxLength) {
        super(type, caption, bytes, value);
        this.maxLength = maxLength;
    }
}
