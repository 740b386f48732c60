package ru.calbeto.taxi.driver.activity;

import android.support.v7.app.r;

/**
 * Keeps a dialog together with the item labels shown in it.
 */
class DialogHolder {
    final ActivityBase activity;
    r dialog;
    String[] items;

    public DialogHolder(ActivityBase activity, r d, String[] items) {
        this.activity = activity;
        this.dialog = d;
        this.items = items;
    }
}
