/*
 * Base markup plus one price; the fields are public and mutable.
 */
package ru.calbeto.taxi.driver.app.tariff;

/**
 * A markup of a fixed price (kind 0).
 */
public class FixedMarkup extends Markup {
    public double price;

    public FixedMarkup(int id, String title, double price, boolean enabled) {
        super(id, title, enabled);
        this.price = price;
    }
}
