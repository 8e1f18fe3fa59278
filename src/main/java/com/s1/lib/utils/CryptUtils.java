/*
 * A string-keyed DES helper. Each call builds a fresh Cipher from the key, so no cipher state
 * carries over between calls.
 */
package com.s1.lib.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) keyed by the first 8 bytes of the key; the cipher text is Base64.
 */
public class CryptUtils {
	private final String mKey;

	public CryptUtils(String key) {
		mKey = key;
	}

	public String encrypt(String text) {
		try {
			// Errors while encrypting become IllegalStateException, whereas decrypt passes its
			// exceptions on to the caller.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads the first 8 bytes, and a key shorter than 8 bytes makes it throw
		// InvalidKeyException.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(mKey.getBytes("UTF-8"))));
		return cipher;
	}
}
