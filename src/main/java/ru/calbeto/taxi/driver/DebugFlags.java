/*
 * Holds one global debug switch and a shared "no value" sentinel.
 */
package ru.calbeto.taxi.driver;

/**
 * Debug switch for extra logging and test screens; off unless a debug build turns it on.
 */
public final class DebugFlags {

	public static boolean debug = false;

	/** Sentinel for "no value" (SpeedTracker compares with equals). */
	public static final Double DEFAULT_VALUE = Double.valueOf(-1);

	/**
	 * isEnabled and isDebug read the same public field, so setting debug changes both.
	 */
	public static boolean isEnabled() {
		return debug;
	}

	public static boolean isDebug() {
		return debug;
	}
}
