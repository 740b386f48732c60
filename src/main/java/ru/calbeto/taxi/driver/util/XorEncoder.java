/*
 * XORs each byte with the key, cycling through the key by index modulo its length, then passes the
 * bytes to Base642.encode.
 */
package ru.calbeto.taxi.driver.util;

public final class XorEncoder {

	public static final byte[] EMPTY_KEY = { };

	public static final String xorEncode(byte[] bytes) {
		return xorEncode(bytes, EMPTY_KEY);
	}

	public static final String xorEncode(byte[] bytes, byte[] key) {
		int i,j;
		for(i=0;i<bytes.length;i++) {
			j = i%key.length;
			// The input array is overwritten in place, so callers lose the original bytes.
			bytes[i]= (byte)(bytes[i] ^ key[j]);
		}
		return Base642.encode(bytes, true);
	}

}
