/*
 * Handles the driver refusing to turn on GPS. It logs the refusal and clears the activity's GPS
 * dialog reference, and when ServerConfig.requireGps is set it shows the GPS dialog again.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.gps.LocationTracker;
import ru.calbeto.taxi.driver.ServerConfig;

class GpsDeclineListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    GpsDeclineListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        LocationTracker.log("Пользователь отказался включать GPS");
        // Cleared first, so the field no longer points at the declined dialog when showGpsDialog
        // may create another.
        activity.gpsDialog = null;
        // Ask again when GPS is mandatory
        if (ServerConfig.requireGps) {
            activity.showGpsDialog();
        }
    }
}
