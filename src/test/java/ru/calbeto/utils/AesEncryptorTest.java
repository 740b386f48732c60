package ru.calbeto.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesEncryptorTest {

	@Test
	public void javaxDecryptsWithSameKeyAndIv() throws Exception {
		String text = "login=водитель\npassword=1";
		String sealed = new AesEncryptor().encrypt(text, "secret", "0123456789abcdefXYZ");

		// The key is the password padded to 32 bytes, the IV cut to 16.
		byte[] key = Arrays.copyOf("secret".getBytes("UTF-8"), 32);
		byte[] iv = Arrays.copyOf("0123456789abcdefXYZ".getBytes("UTF-8"), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sealed));
		assertEquals(text, new String(plain, "UTF-8"));
	}
}
