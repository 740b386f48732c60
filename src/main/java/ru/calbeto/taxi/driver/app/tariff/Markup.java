/*
 * The id, title and enabled flag shared by every markup; enabled is public and mutable, so a
 * switch can flip it in place.
 */
package ru.calbeto.taxi.driver.app.tariff;

/**
 * A markup the driver may add to an order from the terminal (tag 9 of the server's config reply);
 * tag 36 switches it on or off by id.
 */
public abstract class Markup {
    public int id;
    public String title;
    public boolean enabled;

    protected Markup(int id, String title, boolean enabled) {
        this.id = id;
        this.title = title;
        this.enabled = enabled;
    }
}
