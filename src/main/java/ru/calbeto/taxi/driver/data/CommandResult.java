/*
 * Mutable row record: the constructor sets the four common fields, and the two zone fields stay at
 * 0 and null until they are set directly.
 */
package ru.calbeto.taxi.driver.data;

/**
 * One row of a server list reply (event 20 alone, or an element of a ChoiceGroup in event 19):
 * the list it belongs to, its key, its text and a number. Zone rows also carry the previous
 * count and a ready-made value text.
 */
public class CommandResult {
    public int listId;
    public String key;
    public String text;
    public int param;
    public int previousCount;
    public String valueText;

    public CommandResult(int listId, String key, String text, int param) {
        this.listId = listId;
        this.key = key;
        this.text = text;
        this.param = param;
    }

    @Override
    public String toString() {
        // List adapters that call toString show the row's text as its label.
        return text;
    }
}
