/*
 * Shows each logged message as a toast by posting it to the main looper, so any calling thread may
 * report.
 */
package ru.calbeto.taxi.driver.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the messages of ErrorReporter2.reportError/reportMessage to the driver as a toast, on the
 * main thread whatever thread reports them. AppAplication installs it as ErrorReporter2.listener.
 */
public class ToastLogListener implements LogListener {

	@Override
	public void onMessage(final String message) {
		// A new main-looper Handler is made per message, and the post returns at once, so the
		// toast appears later.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ErrorReporter2.showToast(null, message);
			}
		});
	}
}
