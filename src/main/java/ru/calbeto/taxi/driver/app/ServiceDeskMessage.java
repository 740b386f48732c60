/*
 * Immutable value object: all fields are set once in the constructor and never change.
 */
package ru.calbeto.taxi.driver.app;

/**
 * One entry of a service-desk conversation: its id (0 when the desk gave none), a title and the
 * text.
 */
public class ServiceDeskMessage {
    public final int id;
    public final String title;
    public final String text;

    public ServiceDeskMessage(int id, String title, String text) {
        this.id = id;
        this.title = title;
        this.text = text;
    }
}
