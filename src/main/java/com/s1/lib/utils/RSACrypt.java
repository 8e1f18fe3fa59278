/*
 * A single static method that throws UnsupportedOperationException for every input, so it never
 * returns bytes and callers must catch it.
 */
package com.s1.lib.utils;

/**
 * ResourceLoader uses this only to decrypt skynet_config.txt, a configuration the code hides from
 * a reader. That decoding is not written here: every call refuses, so ResourceLoader falls back to
 * a plain-JSON config (see README, "Left out").
 */
public class RSACrypt {
	public static byte[] decryptByPublicKey(byte[] data, String key) {
		throw new UnsupportedOperationException("the hidden config is not decoded");
	}
}
