/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, with Base64 as the
 * outside form. Both directions build the key and the IV from caller strings in the same way, so
 * text round-trips only when the same password and iv strings are given to both. Each instance
 * holds one Cipher, which every call initialises again before use.
 */
package ru.calbeto.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ru.calbeto.taxi.driver.util.StringUtils;

public class AesEncryptor {
    /**
     * Both encrypt and decrypt call init on this Cipher first, so no key, IV or mode carries over
     * from the previous call.
     */
    private final Cipher cipher;
    static AesEncryptor instance;

    public AesEncryptor() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Creates the shared instance on first use. The method is synchronized, so first calls that
     * arrive at the same time still build only one.
     */
    public static synchronized AesEncryptor getInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (instance == null) {
            instance = new AesEncryptor();
        }
        return instance;
    }

    public String encrypt(String message, String password, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String encrypted = "";
        // When StringUtils.isEmpty reports the message as empty, no cipher work is done and "" is
        // returned.
        if (!StringUtils.isEmpty(message)) {
            // The key is always 32 bytes (AES-256). The password's UTF-8 bytes are copied in and
            // cut off after 32, and any rest stays zero. For example, a 10-byte password fills
            // bytes 0–9 and leaves 22 zero bytes.
            byte[] keyBytes = new byte[32];
            byte[] passwordBytes = password.getBytes("UTF-8");
            System.arraycopy(passwordBytes, 0, keyBytes, 0, Math.min(keyBytes.length, passwordBytes.length));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            // The IV follows the same rule at 16 bytes: a longer iv string is cut to its first 16
            // UTF-8 bytes, and a shorter one is padded with zeros.
            byte[] ivBytes = new byte[16];
            byte[] ivStringBytes = iv.getBytes("UTF-8");
            System.arraycopy(ivStringBytes, 0, ivBytes, 0, Math.min(ivBytes.length, ivStringBytes.length));
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            byte[] encrypt = cipher.doFinal(message.getBytes("UTF-8"));
            // Base64.DEFAULT output contains line breaks, and decrypt's Base64.decode with the
            // same flag accepts them.
            encrypted = new String(Base64.encode(encrypt, Base64.DEFAULT), "UTF-8");
        }
        return encrypted;
    }

    /**
     * The inverse of encrypt, with the same key and IV rule: Base64 text in, the UTF-8 message
     * out. An empty text gives "".
     */
    public String decrypt(String encrypted, String password, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if (StringUtils.isEmpty(encrypted)) {
            return "";
        }
        byte[] keyBytes = new byte[32];
        byte[] passwordBytes = password.getBytes("UTF-8");
        System.arraycopy(passwordBytes, 0, keyBytes, 0, Math.min(keyBytes.length, passwordBytes.length));
        byte[] ivBytes = new byte[16];
        byte[] ivStringBytes = iv.getBytes("UTF-8");
        System.arraycopy(ivStringBytes, 0, ivBytes, 0, Math.min(ivBytes.length, ivStringBytes.length));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        // A password or iv that differs from the one used to encrypt usually shows up here as a
        // BadPaddingException from doFinal.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }
}
