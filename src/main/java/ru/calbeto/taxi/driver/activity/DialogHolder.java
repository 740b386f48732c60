package ru.calbeto.taxi.driver.activity;

import android.support.v7.app.AlertDialog;

/**
 * Keeps a permission prompt together with the permissions it waits for.
 */
class DialogHolder {
    final ActivityBase activity;
    AlertDialog dialog;
    String[] watched;

    public DialogHolder(ActivityBase activity, AlertDialog dialog, String[] watched) {
        this.activity = activity;
        this.dialog = dialog;
        this.watched = watched;
    }
}
