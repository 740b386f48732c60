/*
 * Has one mapping: the code itself, cast to short, so 0..255 come back unchanged.
 */
package ru.calbeto.taxi.driver.util;

public final class CommandNames {

	/** The key of a command's title among a view's command titles and in the string table: its code. */
	public static short getTitleId(int command) {
		return (short) command;
	}
}
