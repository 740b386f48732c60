/*
 * Cancel callback that calls activity.clearDialogRef() whenever its dialog is cancelled, whether
 * by a button, the back key or an explicit cancel() call.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ActivityBase activity;

    DialogCancelListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.clearDialogRef();
    }
}
