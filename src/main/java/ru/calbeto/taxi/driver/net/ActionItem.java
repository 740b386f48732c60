/*
 * Bundles a title, a text and a ResultCallback in public mutable fields, all set by the
 * constructor.
 */
package ru.calbeto.taxi.driver.net;

public class ActionItem {
    public String title;
    public String text;
    public ResultCallback callback;

    public ActionItem(String title, String text, ResultCallback callback) {
        this.title = title;
        this.text = text;
        this.callback = callback;
    }
}
