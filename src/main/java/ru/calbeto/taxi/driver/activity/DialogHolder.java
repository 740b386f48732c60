package ru.calbeto.taxi.driver.activity;

import android.support.v7.app.AlertDialog;

/**
 * Keeps a dialog together with the item labels shown in it.
 */
class DialogHolder {
    final ActivityBase activity;
    AlertDialog dialog;
    String[] items;

    public DialogHolder(ActivityBase activity, AlertDialog d, String[] items) {
        this.activity = activity;
        this.dialog = d;
        this.items = items;
    }
}
