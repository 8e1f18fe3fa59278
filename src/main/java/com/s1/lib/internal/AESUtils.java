/*
 * Decrypts Base64 text with AES under a key taken from a string.
 */
package com.s1.lib.internal;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding); the key's bytes are zero-padded to 16, the data is Base64.
 */
public class AESUtils {
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// copyOf also cuts a key longer than 16 bytes, so a 20-byte key loses its last 4 bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		// A wrong key or damaged data usually fails the padding check and throws.
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}
}
