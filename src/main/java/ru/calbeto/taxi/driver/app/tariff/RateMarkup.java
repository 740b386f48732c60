/*
 * Base markup plus a kind, an active flag and an array of prices.
 */
package ru.calbeto.taxi.driver.app.tariff;

/**
 * A markup on the rates (kinds 1 and 2): six prices in the order the server sends them.
 */
public class RateMarkup extends Markup {
    public byte kind;
    /** Whether the server sends this markup as switched on. */
    public boolean active;
    public double[] prices;

    public RateMarkup(int id, String title, byte kind, boolean active, double price1, double price2,
                      double price3, double price4, double price5, double price6, boolean enabled) {
        super(id, title, enabled);
        this.kind = kind;
        this.active = active;
        // The six arguments are copied into a new array in argument order, so prices[0] is price1
        // and prices[5] is price6.
        this.prices = new double[]{price1, price2, price3, price4, price5, price6};
    }
}
