/*
 * Dialog button handler that cancels its own dialog, whatever button index it receives.
 */
package ru.calbeto.gps;

import android.content.DialogInterface;

/**
 * "Cancel" in the no-Google-maps dialog: closes it.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
