/*
 * Button handler for an error dialog that cancels the dialog on any button; the stored activity is
 * never read.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;

    ErrorDialogOkListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
