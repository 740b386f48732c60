/*
 * Button handler that starts the system permission request for the stored permissions and request
 * code. It first closes the dialog when the prompt is not cancelable.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;
    final boolean cancelable;
    final String[] permissions;
    final int requestCode;

    PermissionRequestListener(ActivityBase activity, boolean cancelable, String[] permissions, int requestCode) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A cancelable prompt is left to close by its own means; only a non-cancelable one is
        // dismissed here.
        if (!cancelable) {
            dialog.dismiss();
        }
        // The system result reaches the activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity.getActivity(), permissions, requestCode);
    }
}
