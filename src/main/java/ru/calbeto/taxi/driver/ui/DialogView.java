/*
 * The constructor fixes kind 5 and stores the message vector and the two list ids with their
 * parameters. getStandardMessages returns that same vector, not a copy. The two list requests are
 * issued by whoever opens the dialog, not by this class.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Kind 5: a dialog with standard messages (StandardMessagesFragment), built locally. Its first
 * and second lists (such as 84 and 85) are requested when it opens. listOptions is the adapter
 * mode for the messages list. cancelable is false when the driver may not dismiss it.
 */
public class DialogView extends AppView {
    /**
     * Defaults to true, so the dialog can be dismissed unless this is cleared.
     */
    public boolean cancelable = true;
    /**
     * Stays 0 until set.
     */
    public int listOptions;

    public DialogView(String title, Vector items, short firstListId, int firstListParam, short secondListId, int secondListParam) {
        this.type = 5;
        this.title = title;
        this.items = items;
        this.firstListId = firstListId;
        this.firstListParam = firstListParam;
        this.secondListId = secondListId;
        this.secondListParam = secondListParam;
    }

    public Vector getStandardMessages() {
        return items;
    }

    public int getListOptions() {
        return listOptions;
    }
}
