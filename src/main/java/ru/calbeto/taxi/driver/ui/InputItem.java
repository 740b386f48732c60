/*
 * Holds one form field: a type code, caption, the server's field bytes and a raw value. getValue
 * turns the raw value into the string that is sent. formatValue gives the text shown, which
 * subclasses may make differ from the sent value.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

/**
 * A field of an input form (InputQueryView). type: 0, 1, 2 number, 3 text, 4 boolean, 5 delimiter,
 * 6 group caption, 7 range, 8 selection. A caption ending in "*" marks a required field. bytes
 * identify the field to the server; the answer sends them followed by getValue() as field 100.
 */
public class InputItem {
    int type;
    String caption;
    byte[] bytes;
    /**
     * Protected so subclasses can store their own kind of value, such as the Integer of RangeItem.
     */
    protected Object value;

    public InputItem(int type, String caption, byte[] bytes, Object value) {
        this.type = type;
        this.caption = caption;
        this.bytes = bytes;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Object getRawValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as sent to the server.
     */
    public String getValue() {
        // A null value yields "", so validation and required-field checks see an empty field
        // rather than null.
        return value == null ? "" : value.toString();
    }

    /**
     * The value as shown; context may be null.
     */
    public String formatValue(Context context) {
        // By default shows exactly what is sent. SelectionItem overrides this to show option texts
        // instead of indexes.
        return getValue();
    }
}
