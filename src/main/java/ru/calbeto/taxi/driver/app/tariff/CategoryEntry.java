/*
 * Immutable value built from one config-reply entry; all four fields are stored as received and
 * never change.
 */
package ru.calbeto.taxi.driver.app.tariff;

/**
 * One category entry of the server's config reply (tag 8): its kind, two flags and a value.
 */
public class CategoryEntry {
    public final byte kind;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final byte value;

    public CategoryEntry(byte kind, boolean firstFlag, boolean secondFlag, byte value) {
        this.kind = kind;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.value = value;
    }
}
