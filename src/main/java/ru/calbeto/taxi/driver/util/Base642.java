/*
 * Static helpers with no state: the read methods take a byte array and an offset and compose
 * values most significant byte first, and the Base64 methods wrap android.util.Base64. Reading
 * past the array throws ArrayIndexOutOfBoundsException.
 */
package ru.calbeto.taxi.driver.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Big-endian readers of fixed-offset fields in a byte block, and Base64.
 */
public final class Base642 {

	public static byte readByte(byte[] data, int pos) {
		// Signed, so 0xFF reads as -1.
		return data[pos];
	}

	/** Unsigned 16 bits. */
	public static int readShort(byte[] data, int pos) {
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	public static int readInt(byte[] data, int pos) {
		// The high half shifted 16 bits fills the sign, so bytes FF FF FF FE give -2.
		return (readShort(data, pos) << 16) | readShort(data, pos + 2);
	}

	/** The block code: the int a block starts with. */
	public static int readCode(byte[] data, int pos) {
		return readInt(data, pos);
	}

	public static double readDouble(byte[] data, int pos) {
		// The mask keeps a negative low int from sign-extending over the high 32 bits.
		long bits = ((long) readInt(data, pos) << 32) | (readInt(data, pos + 4) & 0xFFFFFFFFL);
		return Double.longBitsToDouble(bits);
	}

	/**
	 * UTF-8 text within len bytes at pos; with prefixed, the text is an unsigned 16-bit length and
	 * that many bytes.
	 */
	public static String readString(byte[] data, int pos, int len, boolean prefixed) {
		if (prefixed) {
			// The length is capped to the field: a prefix of 20 with len 10 reads 8 bytes.
			int n = Math.min(readShort(data, pos), len - 2);
			return new String(data, pos + 2, n, StandardCharsets.UTF_8);
		}
		return new String(data, pos, len, StandardCharsets.UTF_8);
	}

	public static byte[] decode(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	/** Decodes Base64 bytes to UTF-8 text. */
	public static String decodeToString(byte[] base64, boolean noWrap) {
		return new String(Base64.decode(base64, noWrap ? Base64.NO_WRAP : Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** Base64 of data; noWrap leaves out line breaks. */
	public static String encode(byte[] data, boolean noWrap) {
		return Base64.encodeToString(data, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
	}
}
