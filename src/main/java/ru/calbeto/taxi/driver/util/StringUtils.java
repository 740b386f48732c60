/*
 * Static text helpers for the app's line protocol, form encoding, number formatting and input
 * masks; none of them keeps state.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class StringUtils {

	/** Keys of placeholder rows (HeaderListItem) start with this; real row keys never do. */
	public static final String HEADER_KEY_PREFIX = "#";

	/** True for the key of a placeholder row, which a list update drops. */
	public static boolean isHeaderKey(String key) {
		return key != null && key.startsWith(HEADER_KEY_PREFIX);
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	/** The first max characters of s; null stays null. */
	public static String truncate(int max, String s) {
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}

	/** Null-safe String.replaceAll. */
	public static String replaceAll(String text, String regex, String replacement) {
		return text == null ? null : text.replaceAll(regex, replacement == null ? "" : replacement);
	}

	/** URL-encodes (UTF-8) a value for a form body such as "data=...". */
	public static String encode(String s) {
		try {
			// Spaces become '+'; on the encoding exception the raw text is returned unencoded.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Escapes a value for the "key=value\n" line protocol: backslash, CR and LF. */
	public static String escape(String s) {
		if (s == null) return "";
		// Backslashes are doubled first, so the escapes added after them are not escaped again.
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	/** The inverse of escape. */
	public static String prepareText(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Any backslash pair yields its second character, except n and r; a lone trailing
			// backslash is kept as is.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Fixed decimals with '.', for URIs and machine-read text. */
	public static String formatDouble(double value, int digits) {
		// Locale.US keeps '.' as the separator whatever the device locale.
		return String.format(Locale.US, "%." + digits + "f", value);
	}

	public static String formatNumber(double value, int digits) {
		return formatNumber(value, digits, true);
	}

	/** Rounded to digits decimals; trimZeros drops trailing zeros (and the point). */
	public static String formatNumber(double value, int digits, boolean trimZeros) {
		String s = formatDouble(value, digits);
		// Trimming only when there is a point keeps 100 intact, while 2.50 becomes 2.5 and 3.00
		// becomes 3.
		if (trimZeros && s.indexOf('.') >= 0) {
			s = s.replaceAll("0+$", "");
			if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	public static String formatMoney(double value, String currencySign) {
		// Always two decimals regardless of currency, so 12.5 with ₽ gives "12.50 ₽".
		return formatNumber(value, 2, false) + (isEmpty(currencySign) ? "" : " " + currencySign);
	}

	/** ms as "H:MM" from an hour up, else "M мин"; withUnits=false gives the bare minutes. */
	public static String formatDuration(Context context, long ms, boolean withUnits) {
		long minutes = ms / 60000;
		// 125 minutes gives 2:05, and anything under a minute gives 0.
		if (minutes >= 60) return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
		return withUnits ? minutes + " мин" : String.valueOf(minutes);
	}

	/**
	 * Lays the letters and digits of input over mask, whose '#' takes one of them and whose other
	 * characters are copied; the characters taken go to rawOut. Stops when the input runs out.
	 */
	public static String applyMask(String input, String mask, StringBuilder rawOut, String lastFormatted, String lastValue) {
		if (isEmpty(mask)) {
			rawOut.append(input);
			return input;
		}
		StringBuilder raw = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// A character equal to a non-'#' mask character at the same position is the mask's own
			// literal and is not taken, so a mask starting with 7 keeps a typed 7 from counting as
			// input.
			boolean literal = i < mask.length() && mask.charAt(i) != '#' && mask.charAt(i) == c;
			if (Character.isLetterOrDigit(c) && !literal) raw.append(c);
		}
		StringBuilder out = new StringBuilder();
		int r = 0;
		// Literals are copied only until the taken characters run out: mask ##-## with 12-3 gives
		// 12-3 and raw 123, and with 12 it gives 12, with no trailing dash.
		for (int i = 0; i < mask.length() && r < raw.length(); i++) {
			char m = mask.charAt(i);
			out.append(m == '#' ? raw.charAt(r++) : m);
		}
		rawOut.append(raw, 0, r);
		return out.toString();
	}
}
