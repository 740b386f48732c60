/*
 * Immutable wrapper of one type byte; nothing checks that it is one of the listed values.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * A stretch of the trip priced one way: type 1 charged by time while going, 2 going, 3 idle.
 */
public class TariffInterval {
    final byte type;

    public TariffInterval(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
