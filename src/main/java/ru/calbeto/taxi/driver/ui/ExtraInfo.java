/*
 * Lets a list row carry its own layout and a field value the server can replace. CommandData
 * stores that value and writes it to the view when bind is called.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

/**
 * A row's payload with its own layout: the adapter inflates getLayoutId() and lets the payload
 * bind it. key and kind identify the field that event 69 (FieldUpdate) changes with setValue.
 */
public interface ExtraInfo {
    int getLayoutId();

    void bind(View view);

    String getKey();

    int getKind();

    void setValue(Object value);
}
