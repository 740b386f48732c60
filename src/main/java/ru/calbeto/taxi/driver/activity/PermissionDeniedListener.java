/*
 * Button handler for a declined permission prompt. It posts a PermissionResult with the request
 * code, the permissions and an empty grant array to ServiceManager, then closes the dialog.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.monitor.message.PermissionResult;
import ru.calbeto.taxi.driver.service.ServiceManager;

class PermissionDeniedListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;
    final int requestCode;
    final String[] permissions;

    PermissionDeniedListener(ActivityBase activity, int requestCode, String[] permissions) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reports the request as answered with no grants
        ServiceManager.getInstance().post(new PermissionResult(requestCode, permissions, new int[0]));
        // dismiss() rather than cancel(), so the dialog's OnCancelListener does not run.
        dialog.dismiss();
    }
}
