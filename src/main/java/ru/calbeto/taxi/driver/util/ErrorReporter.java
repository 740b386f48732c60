/*
 * Every method is a static alias over four kinds of Log call: info for plain messages, warn, error
 * with a given message, and report, which uses the exception's own message.
 */
package ru.calbeto.taxi.driver.util;

import android.util.Log;

import ru.calbeto.taxi.driver.DebugFlags;

/**
 * Log sink of the app: every message and exception goes to android.util.Log; debug and trace lines
 * only when DebugFlags is on. ErrorReporter2 is the user-facing layer above it.
 */
public final class ErrorReporter {

	static final String TAG = "CabFleet.Driver";

	public static void log(String message) {
		// String.valueOf turns a null message into the text null, so Log never receives null.
		Log.i(TAG, String.valueOf(message));
	}

	public static void log(Throwable ex) {
		report(ex);
	}

	public static void info(String message) {
		log(message);
	}

	public static void logMessage(String message) {
		log(message);
	}

	public static void logErrorMessage(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void debug(String message) {
		// Debug lines are dropped entirely when DebugFlags.isDebug() is false, and trace and
		// logDebug share this check.
		if (DebugFlags.isDebug()) Log.d(TAG, String.valueOf(message));
	}

	public static void logDebug(String message) {
		debug(message);
	}

	public static void trace(String message) {
		debug(message);
	}

	public static void warn(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void logWarning(String message) {
		warn(message);
	}

	public static void report(Throwable ex) {
		// A null exception logs the text null with no stack trace, and a null message logs as null
		// too.
		Log.e(TAG, ex == null ? "null" : String.valueOf(ex.getMessage()), ex);
	}

	public static void reportException(Throwable ex) {
		report(ex);
	}

	public static void logException(Throwable ex) {
		report(ex);
	}

	public static void error(String message, Throwable ex) {
		Log.e(TAG, String.valueOf(message), ex);
	}

	public static void logError(String message, Throwable ex) {
		error(message, ex);
	}

	public static void reportWithMessage(String message, Throwable ex) {
		error(message, ex);
	}
}
