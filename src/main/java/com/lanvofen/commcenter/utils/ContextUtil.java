/*
 * Android helpers for the comm library. installPackage hands an APK file to the system installer
 * through a view intent. getDeviceId returns a numeric device id: it prefers the telephony IMEI
 * and otherwise derives a number from ANDROID_ID.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigInteger;

public class ContextUtil {

    /**
     * 安装 APK（7.0 以上经 FileProvider "<包名>.fileProvider"）
     */
    public static void installPackage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an Activity start the installer, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared under that name, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 数字形式的设备号：IMEI，取不到时由 ANDROID_ID 换算
     */
    public static String getDeviceId(Context context) {
        try {
            // Without the phone permission getDeviceId can throw SecurityException; any exception
            // is logged and the ANDROID_ID path runs.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            CommCenterLog.w("getDeviceId: " + e);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // The id is parsed as hex, only the low 64 bits are kept, and the sign bit is cleared.
            // For example, "ffffffffffffffff" gives -1 and then 9223372036854775807. A null or
            // non-hex id throws and yields "0".
            return String.valueOf(new BigInteger(androidId, 16).longValue() & Long.MAX_VALUE);
        } catch (Exception e) {
            return "0";
        }
    }
}
