/*
 * Builds the pieces of an OAuth 1.0 request: a timestamp and nonce, the HMAC-SHA1 signature over
 * method, URL and parameters, and the Authorization header text. encode supplies the escaping for
 * all of them.
 */
package com.s1.lib.request;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 (RFC 5849) with HMAC-SHA1. The signature base string takes the URL exactly as given.
 */
public class OAuthUtils {
	private static final SecureRandom sRandom = new SecureRandom();

	/** Seconds since the epoch. */
	public static String generateTimestamp() {
		// Integer division truncates the milliseconds; for example, 1999 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String generateNonce() {
		// Two random longs in hex without zero padding, so the nonce is 2 to 32 characters long.
		return Long.toHexString(sRandom.nextLong()) + Long.toHexString(sRandom.nextLong());
	}

	/**
	 * Base string METHOD&url&params, the params sorted by key then value; the key is
	 * consumerSecret&tokenSecret, and a null token secret counts as empty.
	 */
	public static String sign(String method, String url, HashMap<String, String> params, String consumerSecret, String tokenSecret) throws Exception {
		List<String[]> pairs = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Keys and values are encoded before sorting, so the order is that of the encoded
			// text.
			pairs.add(new String[] { encode(e.getKey()), encode(e.getValue()) });
		}
		Collections.sort(pairs, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// Comparison is by char code, so "Z" sorts before "a" and "oauth_nonce" before
				// "oauth_timestamp".
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] pair : pairs) {
			normalized.append(normalized.length() > 0 ? "&" : "").append(pair[0]).append('=').append(pair[1]);
		}
		// The url is encoded whole, so query parameters inside it are not merged into the sorted
		// list; method "get" becomes "GET".
		String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(normalized.toString());
		// An empty or null token secret still leaves the trailing '&': consumer secret "cs" gives
		// the key "cs&".
		String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** {k1, v1, k2, v2 ...} gives: OAuth k1="v1", k2="v2" with the values percent-encoded. */
	public static String prepareOAuthHeader(String[] kv) {
		StringBuilder sb = new StringBuilder("OAuth ");
		// The condition i + 1 < length drops a trailing key that has no value. Keys are written
		// without encoding.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (i > 0) sb.append(", ");
			sb.append(kv[i]).append("=\"").append(encode(kv[i + 1])).append('"');
		}
		return sb.toString();
	}

	/** RFC 3986 percent-encoding. */
	static String encode(String s) {
		try {
			// URLEncoder does form encoding; the replaces turn its "+" for space into %20, escape
			// '*' and unescape '~', so "a b*~" becomes "a%20b%2A~". A literal '+' is already %2B,
			// so it is never confused with a space.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
