/*
 * Dialog button handler that opens the app store page of Google Maps through a market: intent,
 * started from the context given at construction.
 */
package ru.calbeto.gps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * "Install" in the no-Google-maps dialog: opens the store page of Google Maps.
 */
final class InstallMapsClickListener implements DialogInterface.OnClickListener {
	final Context context;

	InstallMapsClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
		// The flag lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ErrorReporter.report(e);
		}
	}
}
