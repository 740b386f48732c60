/*
 * A mutable record for a runnable command; the shorter constructors pass through to the
 * four-argument one. toString returns the title, so a widget that shows an object's string shows
 * the title.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A command the driver can run: a menu entry, a button or a grid cell. id is the command code,
 * title the text shown, param the server's argument for it, value a shown value (a zone's order
 * count) and status a state or trend (0, 1, 2).
 */
public class Command {
    public int id;
    public int param;
    public String title;
    public String value;
    public int status;

    /**
     * Leaves every field at its default, 0 or null, for subclasses to fill.
     */
    protected Command() {
    }

    public Command(int id, int param, String title, int status) {
        this.id = id;
        this.param = param;
        this.title = title;
        this.status = status;
    }

    public Command(int id, String title, int param) {
        // Note the order: this constructor takes title before param, the others param before
        // title; status is 0.
        this(id, param, title, 0);
    }

    public Command(int id, int param, String title, String value, int status) {
        this(id, param, title, status);
        this.value = value;
    }

    @Override
    public String toString() {
        return title;
    }
}
