/*
 * Holds a form step's caption, its fields and three callbacks; the cancel and ready texts go to
 * FieldItem.
 */
package ru.calbeto.taxi.driver.selfregister;

import java.util.Vector;

/**
 * Form step with a list of fields (model.FormField). The ready button hands items to listCallback,
 * cancel runs cancelCallback, and onSaveState (may be null) runs when the fragment saves its state.
 */
public class FieldsListItem
        extends
        FieldItem {

    public String caption;
    /**
     * A raw Vector: nothing here checks that its elements are FormField.
     */
    public Vector items;
    /**
     * The callbacks are package-private, so only selfregister code reaches them.
     */
    ListCallback listCallback;
    CancelCallback cancelCallback;
    ConfirmCallback onSaveState;

    public FieldsListItem(String caption, String cancelText, String readyText, Vector items, ListCallback listCallback, CancelCallback cancelCallback, ConfirmCallback onSaveState) {
        super(cancelText, readyText);

        this.caption = caption;
        this.items = items;
        this.listCallback = listCallback;
        this.cancelCallback = cancelCallback;
        this.onSaveState = onSaveState;
    }

}
