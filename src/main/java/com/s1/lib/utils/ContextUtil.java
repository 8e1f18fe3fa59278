/*
 * Static helpers that read device, network and package facts from a Context. Each call queries the
 * system again, and nothing is cached. Most failures turn into fallback values such as "", 0 or
 * "none" instead of exceptions.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Device facts the SDK sends in its User-Agent and sign-in requests.
 */
public class ContextUtil {
	/** For example "1080x1920". */
	public static String getResolutionAsString(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// DisplayMetrics follows the current orientation, so the same phone gives "1920x1080"
		// upright and "1080x1920" turned sideways if its screen is 1080 by 1920.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getDeviceId(Context context) {
		// May return null; getUUID still copes with that.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Highest CPU frequency in kHz, 0 when the system does not tell. */
	public static int getCpuFre() {
		BufferedReader r = null;
		try {
			// Only cpu0's maximum is read. A missing file, an empty file or a non-number all end
			// in 0, since a null line throws inside the try.
			r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			return Integer.parseInt(r.readLine().trim());
		} catch (Exception e) {
			return 0;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The SIM's number, "" without a SIM or without the permission. */
	public static String getPhoneNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can throw SecurityException without the phone permission, or return
			// null; both become "".
			String num = tm.getLine1Number();
			return num == null ? "" : num;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isServerReachable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True when any network is connected; no request to a server is made.
		return info != null && info.isConnected();
	}

	/** A UUID derived from the device id, the same on every call. */
	public static String getUUID(Context context) {
		try {
			// String.valueOf turns a null id into "null", so even then a fixed UUID results.
			// nameUUIDFromBytes hashes with MD5 into a version 3 UUID.
			return UUID.nameUUIDFromBytes(String.valueOf(getDeviceId(context)).getBytes("UTF-8")).toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		try {
			// versionName itself can be null when the manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** "WIFI", "MOBILE" ... or "none". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// getTypeName names the active network's type, such as "WIFI" or "MOBILE".
		return info == null ? "none" : info.getTypeName();
	}

	public static String getLabel(Context context) {
		// loadLabel falls back to the package name when the application has no label.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
