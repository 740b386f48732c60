/*
 * Dialog button handler that points the activity's adapter at the chosen folder, browsing into it
 * instead of returning it as SelectFileConfirmListener does.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

/**
 * Opens the folder instead of choosing it.
 */
class SelectFileOpenListener implements DialogInterface.OnClickListener {
    final ActivitySelectFile activity;
    final FileItem item;

    SelectFileOpenListener(ActivitySelectFile activity, FileItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.adapter.setFolder(item.path);
    }
}
