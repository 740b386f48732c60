/*
 * Immutable category value; toString returns the name, so adapters that call toString show it
 * directly.
 */
package ru.calbeto.taxi.driver.app.servicedesk;

/**
 * A ticket category of the service desk: its id and its name.
 */
public class ServiceDeskCategory {
    public final int id;
    public final String name;

    public ServiceDeskCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
