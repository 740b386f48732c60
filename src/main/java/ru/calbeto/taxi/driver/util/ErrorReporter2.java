/*
 * Shows errors to the user as long toasts and forwards error reports to ErrorReporter and to an
 * optional static listener. showError logs the throwable, then builds the toast text from the
 * caller's message and the exception message. reportError logs first and then notifies the
 * listener. The shorter overloads supply the fixed tag "CabFleet.Driver" or a placeholder
 * exception and delegate.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.widget.Toast;

import ru.calbeto.taxi.driver.app.AppAplication;

public final class ErrorReporter2 {
	
	public static void showToast(Context context, String message) {
		// A null context falls back to the application context so a toast can still be shown.
		if(context == null) context = AppAplication.getContext();
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showError(Context context, String message, Throwable ex) {
		ErrorReporter.logException(ex);
		// With no caller message the raw exception message is shown; otherwise the exception
		// message goes on a second line, passed through StringUtils.truncate with a limit of 150.
		String msg = StringUtils.isEmpty(message)
			? ex.getMessage()
			: message + "\n" + StringUtils.truncate(150, ex.getMessage())
			;
		showToast(context, msg);
	}

	public static void showError(Context context, Throwable ex) {
		showError(context, "", ex);
	}

	public static final void reportException(Exception ex) {
		reportError("CabFleet.Driver", ex.getMessage(), ex);
	}

	public static final void reportMessage(String message) {
		// A placeholder exception gives reportError a non-null throwable to read a message from.
		reportError("CabFleet.Driver", message, new Exception("-"));
	}

	public static final void reportError(String tag, String message, Throwable ex) {
		ErrorReporter2.logError(tag, message, ex);
		// A listener that throws is logged here, so its failure does not reach the caller.
		try {
			if(listener != null) { listener.onMessage(message +": " + ex.getMessage()); }
		} catch(Exception ex1) {
			ErrorReporter.logException(ex1);
		}
	}

	public static final void reportError(String message, Throwable ex) {
		reportError("CabFleet.Driver", message, ex);
	}

	public static final void logError(String tag, String message, Throwable exception) {
		ErrorReporter.logError(message, exception);
	}

	public static final void logError(String message, Throwable exception) {
		logError("CabFleet.Driver", message, exception);
	}


	/**
	 * Optional sink for reported messages; while it is null, reportError only logs.
	 */
	public static LogListener listener;

}
