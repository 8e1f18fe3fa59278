/*
 * Stream helpers: copy a stream to its end and read it into bytes or a string, plus the default
 * locale as language_country.
 */
package com.s1.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utils {
	/**
	 * Reads the stream to its end and closes it. A null stream or a read error gives null.
	 */
	public static String getInputStreamAsString(InputStream in, String charset) {
		if (in == null) return null;
		try {
			// An unknown charset throws UnsupportedEncodingException, which is an IOException, so
			// it also gives null.
			return new String(toByteArray(in), charset);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return out.toByteArray();
	}

	/**
	 * Neither stream is closed here; only getInputStreamAsString closes its input.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/** For example "zh_CN". */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		// An empty country leaves a trailing underscore, for example "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}
}
