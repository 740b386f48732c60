/*
 * Adds kind, sub-kind and price to the base markup's id, title and enabled flag; the caption
 * argument becomes the title.
 */
package ru.calbeto.taxi.driver.app.tariff;

/**
 * A markup whose price depends on another value (kinds 3 and 4), with its sub-kind.
 */
public class DependentMarkup extends Markup {
    public byte kind;
    public byte subKind;
    public double price;

    public DependentMarkup(int id, String caption, byte kind, byte subKind, double price, boolean enabled) {
        super(id, caption, enabled);
        this.kind = kind;
        this.subKind = subKind;
        this.price = price;
    }
}
