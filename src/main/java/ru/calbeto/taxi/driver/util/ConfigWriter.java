/*
 * Static, so there is one pair of flags for the whole process; setFlags overwrites both together.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Holds the service-mode flags the server sends with its parameters (key 24).
 */
public final class ConfigWriter {

	public static boolean flagOne;
	public static boolean flagTwo;

	public static void setFlags(boolean one, boolean two) {
		flagOne = one;
		flagTwo = two;
	}
}
