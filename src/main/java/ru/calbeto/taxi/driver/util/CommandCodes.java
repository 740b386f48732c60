/*
 * Maps between the signed wire byte and unsigned codes, and keeps a process-wide registry of row
 * commands in a static Vector.
 */
package ru.calbeto.taxi.driver.util;

/**
 * Command codes: the wire sends them as one signed byte, the app uses them unsigned (0..255).
 */
public final class CommandCodes {

	/** The codes the server declared as row commands (they act on the selected rows of a list). */
	static final java.util.Vector listCodes = new java.util.Vector();

	public static int toCode(int code) {
		// The mask undoes sign extension, so byte 0xC8, read as -56, becomes 200.
		return code & 0xFF;
	}

	public static Integer fromCode(byte code) {
		return Integer.valueOf(code & 0xFF);
	}

	/** Key commands (7 close, 37 dialog) run again at once, without the repeat guard. */
	public static boolean isSpecialCode(int code) {
		return code == 7 || code == 37;
	}

	public static boolean isListCode(int code) {
		return listCodes.contains(Integer.valueOf(code));
	}

	public static void addListCode(int code) {
		// Duplicates are skipped, so each code appears once.
		if (!isListCode(code))
			listCodes.add(Integer.valueOf(code));
	}
}
