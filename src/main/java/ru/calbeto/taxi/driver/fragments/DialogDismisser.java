/*
 * Delayed task that closes the waiting dialog, unless the dialog is already hidden or its host
 * fragment is being removed; errors are only logged.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Dialog;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class DialogDismisser implements Runnable {
	final Dialog dialog;
	final ConnectedFragment host;
	
	DialogDismisser(ConnectedFragment host) {
		this.host = host;
		// Captured at construction, so this timer never closes a dialog created later.
		this.dialog = host.waitingDialog;
	}
	@Override
	public void run() {
		try {
			if (dialog != null && dialog.isShowing() && !host.isRemoving())
				dialog.dismiss();

		} catch (IllegalArgumentException e) {
			ErrorReporter.logException(e);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
	}
}
