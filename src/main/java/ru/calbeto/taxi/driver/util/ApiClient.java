/*
 * A lazily made, process-wide instance whose send returns the decrypted text of a reply. Creation
 * is synchronized, so threads never get two instances.
 */
package ru.calbeto.taxi.driver.util;

import ru.calbeto.utils.AesEncryptor;

/**
 * Opens the registration API's encrypted replies (AES, the key and IV that AesEncryptor sealed the
 * request with).
 */
public final class ApiClient {

	static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) instance = new ApiClient();
		return instance;
	}

	public String send(String responseText, String password, String iv) throws Exception {
		// Makes a new AesEncryptor per call; its exceptions pass to the caller.
		return new AesEncryptor().decrypt(responseText, password, iv);
	}
}
