/*
 * Parses a dotted version string into int parts and compares two such versions part by part.
 */
package ru.calbeto.taxi.driver.util;

/**
 * A dotted version such as "3.0.23"; parts that are not numbers count as 0.
 */
public final class Version {

	public static final Version EMPTY = new Version("");

	public final int[] parts;

	public Version(String text) {
		String[] s = StringUtils.isBlank(text) ? new String[0] : text.trim().split("\\.");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			try {
				// Only the leading digits of each part are kept: "23beta" gives 23, while "beta"
				// leaves nothing that parseInt accepts, so the catch stores 0.
				parts[i] = Integer.parseInt(s[i].replaceAll("\\D.*", ""));
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
	}

	/** 1 when a is newer than b, -1 when older, 0 when equal (missing parts count as 0). */
	public static int compare(Version a, Version b) {
		// Loops to the longer length and pads the shorter with 0, so "3.0" equals "3.0.0", and
		// "3.1" beats "3.0.23" at the second part.
		for (int i = 0; i < Math.max(a.parts.length, b.parts.length); i++) {
			int x = i < a.parts.length ? a.parts[i] : 0;
			int y = i < b.parts.length ? b.parts[i] : 0;
			if (x != y) return x > y ? 1 : -1;
		}
		return 0;
	}
}
