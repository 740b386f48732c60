package ru.calbeto.taxi.driver.selfregister;

import java.util.Vector;

/**
 * Form step with a list of fields (model.FormField). The ready button hands items to listCallback,
 * cancel runs cancelCallback, and onStart (may be null) runs when the fragment's e(Bundle) runs.
 */
public class FieldsListItem
        extends
        FieldItem {

    public String caption;
    public Vector items;
    ListCallback listCallback;
    CancelCallback cancelCallback;
    ConfirmCallback onStart;

    public FieldsListItem(String caption, String cancelText, String readyText, Vector items, ListCallback listCallback, CancelCallback cancelCallback, ConfirmCallback onStart) {
        super(cancelText, readyText);

        this.caption = caption;
        this.items = items;
        this.listCallback = listCallback;
        this.cancelCallback = cancelCallback;
        this.onStart = onStart;
    }

}
