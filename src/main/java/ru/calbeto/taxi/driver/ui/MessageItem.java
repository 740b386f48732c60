/*
 * Holds one message as three strings fixed at construction. time is the already formatted arrival
 * time, not a timestamp.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A text message from the dispatcher kept by MessageDispatcher: sender (title), text and the
 * time it came, as shown.
 */
public class MessageItem {
    String title;
    String text;
    String time;

    public MessageItem(String title, String text, String time) {
        this.title = title;
        this.text = text;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
