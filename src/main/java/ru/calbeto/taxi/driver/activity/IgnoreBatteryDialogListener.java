/*
 * Dialog button handler that opens the system prompt asking to exempt this app from battery
 * optimizations. Launch failures are reported instead of crashing the click.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class IgnoreBatteryDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    IgnoreBatteryDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The package: URI names this app's own package, which this settings action requires
            // to know which app to ask about.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName()));
            // NEW_TASK starts the settings screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws ActivityNotFoundException when no component handles the action;
            // it ends up here.
            ErrorReporter.report(e);
        }
    }
}
