/*
 * Carries one field change from event 69. Its fields are set once by the constructor and only read
 * through getters. The value goes to setValue of the ExtraInfo whose key and kind match.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A new value for one field of a row's payload (event 69), matched by key and kind.
 */
public class FieldUpdate {
    String key;
    int kind;
    Object value;

    public FieldUpdate(String key, int kind, Object value) {
        this.key = key;
        this.kind = kind;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }
}
