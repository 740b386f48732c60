/*
 * Button handler that opens the system location source settings so the driver can turn on GPS,
 * then clears the activity's GPS dialog reference.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LocationSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0; the outcome comes back through the activity's onActivityResult.
        activity.startActivityForResult(gpsOptionsIntent, 0);
        // Cleared after launching, since this dialog has served its purpose.
        activity.gpsDialog = null;
    }
}
