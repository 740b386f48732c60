/*
 * An InputItem that stores a Boolean and reports it as a one-character flag.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A check-box field (type 4); its raw value is a Boolean, sent as "1" or "0".
 */
public class BooleanItem extends InputItem {
    public BooleanItem(String caption, byte[] bytes, boolean value) {
        super(4, caption, bytes, Boolean.valueOf(value));
    }

    @Override
    public String getValue() {
        // Boolean.TRUE.equals handles null, so a null value gives "0".
        return Boolean.TRUE.equals(value) ? "1" : "0";
    }
}
