package ru.calbeto.taxi.driver.util;

/**
 * Command codes: the wire sends them as one signed byte, the app uses them unsigned (0..255).
 */
public final class CommandCodes {

	public static int toCode(int code) {
		return code & 0xFF;
	}

	public static Integer fromCode(byte code) {
		return Integer.valueOf(code & 0xFF);
	}

	/** Key commands (7 close, 37 dialog) run again at once, without the repeat guard. */
	public static boolean isSpecialCode(int code) {
		return code == 7 || code == 37;
	}
}
