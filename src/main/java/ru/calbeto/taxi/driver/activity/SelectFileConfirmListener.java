/*
 * Dialog button handler that returns the chosen item's path to whoever started the file-selection
 * activity, then closes that activity.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Returns the chosen folder's path as extra "result".
 */
class SelectFileConfirmListener implements DialogInterface.OnClickListener {
    final ActivitySelectFile activity;
    final FileItem item;

    SelectFileConfirmListener(ActivitySelectFile activity, FileItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("result", item.path);
        // The result has to be set before finish() so the caller receives RESULT_OK with this
        // intent in onActivityResult.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
