/*
 * Static helpers that use a Context to answer questions about the device, the app and the system:
 * telephony and package details, network state, keyboard visibility, runtime permissions and the
 * current locale. A second group parses and formats numbers, and the distance and speed helpers
 * build on the thousandths and two-decimal formatters. Distance and speed output follows the unit
 * setting read from Settings.bracelet(), and the city and device-code helpers read other stored
 * keys there. Most permission checks go through checkSelfPermission, which requests a missing
 * permission from an Activity and returns false. Apart from the public permission array, the only
 * state the class keeps is the last accepted click time.
 */
package com.lanvano.health.android3.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.config.FirmwareConfig;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.CountryBean;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ContextUtil {
    private static final String TAG = "PhoneInfoUtil";
    /**
     * Location and Bluetooth permission names grouped in one array; the field is public and not
     * final, so any caller can read or replace it.
     */
    public static String[] bluetoothPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };

    //得到本机的电话号码
    public static String getNativePhoneNumber(Context context) {
        String NativePhoneNumber = null;
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null only when both READ_SMS and READ_PHONE_STATE are denied; one granted
            // permission is enough to try getLine1Number, and any exception from that call is
            // caught below.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                //这里判断获取不到没有权限的问题;
                return null;
            }
            NativePhoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
            // The stack trace is printed only when READ_PHONE_STATE is granted; a denied
            // permission gets a one-line log instead.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                e.printStackTrace();
            } else {
                DebugLogger.e(TAG, "SecurityException: need READ_PHONE_STATE permission");
            }
        }
        return NativePhoneNumber;
    }

    //得到本机的IMEI
    public static String getIMEI(Context context) {
        String NativePhoneNumber = null;
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only READ_PHONE_STATE is checked here, and null comes back both when it is denied
            // and when getDeviceId throws.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            NativePhoneNumber = telephonyManager.getDeviceId();
        } catch (Exception e) {
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                e.printStackTrace();
            } else {
                DebugLogger.e(TAG, "SecurityException: need READ_PHONE_STATE permission");
            }
        }
        return NativePhoneNumber;
    }

    //得到手机的版本号
    public static String getDeviceVersionName() {
        String VersionName = Build.VERSION.RELEASE;
        return VersionName;
    }

    //得到手机的名字
    public static String getDeviceName() {
        // Build.PRODUCT is the build's product name, which differs from the model string returned
        // by getDeviceModle.
        String DeviceName = Build.PRODUCT;
        return DeviceName;
    }

    //得到手机的型号
    public static String getDeviceModle() {
        String DeviceModle = Build.MODEL;
        return DeviceModle;
    }

    //得到SDK的版本号
    public static int getSDKVersion() {
        int SDK = Build.VERSION.SDK_INT;
        return SDK;
    }

    //检查权限
    private static boolean checkPermission(Context context, String permission) {
        // Checks through PackageManager against this app's package name; it is used only in the
        // two catch blocks above to choose the log message.
        PackageManager pm = context.getPackageManager();
        boolean pass = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return pass;
    }

    //获取包信息
    public static PackageInfo getAppPackageInfo(Context context) {
        // Flags 0 fetch just the basic package fields; a lookup failure is printed and becomes
        // null, which the version helpers below turn into default values.
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            // 系统有一个管理应用程序包的组件，叫做pm(PackageManager)
            pi = pm.getPackageInfo(context.getPackageName(),
                    0); // 包的名字， 指定获取该包的那些信息
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text after the last dot of this app's package name, so a.b.c gives c; a name
     * without dots is returned whole, and a null PackageInfo leaves the empty string.
     */
    public static String getAppPackageLastName(Context context) {
        String packageNames = "";
        try {
            PackageInfo pi = getAppPackageInfo(context);
            if (pi != null) {
                String packageName = pi.packageName;
                String[] packages = packageName.split("\\.");
                packageNames = packages[packages.length - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageNames;
    }

    //得到当前的APP版本名字
    public static String  getAppVersionName(Context context){
        String versionName = "";
        try {
            PackageInfo pi = getAppPackageInfo(context);
            // A null PackageInfo makes this line throw; the catch logs it and the initial empty
            // string is returned. A null or empty versionName also yields the empty string.
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
                return "";
            }
        } catch (Exception e) {
            DebugLogger.e("VersionInfo", "Exception:" + e);
        }
        return versionName;
    }

    //得到当前的APP版本号
    public static int  getAppVersionCode(Context context){
        int versionCode = 0;
        try {
            PackageInfo pi = getAppPackageInfo(context);
            // A null PackageInfo makes this throw, and the catch leaves versionCode at 0, so 0
            // also signals a failed lookup.
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 校验APK文件是否可用
     *
     * @param context 上下文对象
     * @param APKPath APK文件路径全名称
     */
    public static boolean verifyApkAvailability(Context context, String APKPath) {
        // An APK counts as usable exactly when the package manager can parse it, that is when
        // getApkInfo returns non-null; no signature or version check is made.
        boolean isAvailability = false;
        PackageInfo info = getApkInfo(context, APKPath);
        if (info != null) {
            isAvailability = true;
        }
        return isAvailability;
    }

    /**
     * 获取APK文件信息
     *
     * @param APKPath APK文件路径全名称
     */
    public static PackageInfo getApkInfo(Context context, String APKPath) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_ACTIVITIES makes the parse include the activity list; a missing or malformed
            // archive gives null, and any thrown exception is swallowed so the result stays null.
            packageInfo = packageManager.getPackageArchiveInfo(APKPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }

        return packageInfo;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Uses isAvailable on the active network, while the Wi-Fi and mobile checks below use
            // isConnected; a null context or no active network gives false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isConnected();
            }
        }
        return false;
    }


    //判断网络是否正在运行
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            DebugLogger.i("NetWorkState", "Unavailabel");
            return false;
        } else {

            // Scans every network the manager reports and returns true at the first one in
            // CONNECTED state; a null array or no connected entry gives false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        DebugLogger.i("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int toInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Parsing as a double accepts decimals and exponents: "3.9" gives 3 by truncation,
            // "1e3" gives 1000, and values past the int range clamp to Integer.MAX_VALUE or
            // MIN_VALUE. Empty, null or unparsable text gives 0.
            return (int) Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float toFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0f;
        }
        try {
            // A parsed double is narrowed to float; empty, null or unparsable text gives 0.
            return (float) Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }

    public static long toLong(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Long.parseLong, unlike toInt, rejects decimals, so "3.9" throws, is printed and
            // gives 0.
            return Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static double toDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Feeds get2xiaoshu; empty, null or unparsable text becomes 0.
            return Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getXiaoshu2String(double distance) {
        // Zero gives the short string "0" instead of "0.00". Other values round to two decimals
        // with the default locale's symbols, so the separator may be a comma, unlike parse2xiaoshu
        // which pins Locale.US; 3.14159 gives "3.14" in a dot locale.
        if (distance == 0) {
            return "0";
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留两位小数。
        return decimalFormat.format(distance);
    }

    public static float get2xiaoshu(String number) {
        // Formatting through a string rounds to two decimals. The string always uses a dot
        // separator, so it parses under any locale.
        return parse2xiaoshu(toDouble(number));
    }

    private static float parse2xiaoshu(double value) {
        // Example: 12.3456 formats to "12.35" and parses back as 12.35f; if the formatted text
        // cannot be parsed, toFloat returns 0.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return toFloat(decimalFormat.format(value));
    }

    public static String getXiaoshu2String(int distance) {
        if (distance == 0) {
            return "0";
        }
        // Reads the int as thousandths: the integer part is distance / 1000, and the two decimals
        // are the hundreds and tens digits, truncated rather than rounded, so 12345 gives "12.34"
        // and 1999 gives "1.99".
        int ucu1 = distance / 1000;
        int ucu2 = (distance % 1000) / 10;
        return String.format("%d.%02d", ucu1, ucu2);
    }

    public static float getPercentage(float currentValue, float cele) {
        // Example: currentValue 3 and cele 8 give 37.5, formatted as "37.50" and returned as
        // 37.5f. A zero cele makes the float quotient infinite or NaN before formatting.
        float res = currentValue / cele * 100;
        return parse2xiaoshu(res);
    }

    /**
     * Time of the last click accepted by isFastClick, shared by all callers; since it starts at 0,
     * the first call is never reported as fast.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        synchronized (ContextUtil.class) {
            long time = System.currentTimeMillis();
            // A click within 500 ms of the last accepted one is reported as fast and does not move
            // lastClickTime, so clicks at 0, 300 and 600 ms give false, true, false. The class
            // lock keeps the read and the write together across threads.
            if (time - lastClickTime < 500) {
                return true;
            }
            lastClickTime = time;
            return false;
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities declaring CATEGORY_DEFAULT, which an
        // implicit startActivity can launch; an empty or null list gives false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static boolean isSHowKeyboard(Context context, View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean is = false;
        // Detects visibility by hiding: hideSoftInputFromWindow returns true only if the keyboard
        // was shown, and it is then shown again so the visible state is restored. When it was
        // hidden nothing changes and false is returned.
        if (mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
            mInputMethodManager.showSoftInput(v, 0);
            is = true;
        }
        return is;
    }

    public static void hideSoftKeyBroad(Context context, View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public static void showSoftInput(Context context, View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so a keyboard that is already visible gets
        // hidden by this call.
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 判断是否有SD卡存在
     */
    public static boolean isExitsSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }


    //获取默认短信应用的包名
    public static String getSmsPackageName(Context context) {
        String packageNames = "";
        Uri uri = Uri.parse("smsto:");
        Intent allSMSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // Resolves an empty smsto: SENDTO intent to find the handler the system would pick;
        // without a single default the resolved entry can be the system chooser. No match leaves
        // the empty string.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(allSMSIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null != resolveInfo) {

            DebugLogger.d("ACTION_SEND", "--sms->" + resolveInfo.activityInfo.packageName);
            packageNames = resolveInfo.activityInfo.packageName;
        }
        return packageNames;
    }

    //获取默认拨号应用的包名
    public static String getCallPackageName(Context context) {
        String packageName = "";
        Intent allCallIntent = new Intent(Intent.ACTION_DIAL);
        // Flag 0 here, unlike the SMS lookup, does not restrict matches to activities with
        // CATEGORY_DEFAULT.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(allCallIntent, 0);
        if (null != resolveInfo) {
            DebugLogger.d("ACTION_CALL", resolveInfo.activityInfo.packageName);
            packageName = resolveInfo.activityInfo.packageName;
        }
        return packageName;
    }


    /**
     * 安装APP
     *
     * @param context
     * @param apkFile
     */
    public static void installAPP(Context context, String apkFile) {
        //设置intent的Action属性
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < 24) {
            //设置intent的Action属性

            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            //设置intent的data和Type属性。
            intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer; setFlags
            // replaces any flags set earlier on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            //7.0 以上通过FileProvider授予读取权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkFile)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static boolean check_WRITE_EXTERNAL_STORAGE(Context context, int option) {
        // Each check_ wrapper forwards one permission to checkSelfPermission, with option passed
        // on as the request code.
        return ContextUtil.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, option);
    }

    public static boolean check_CAMERA(Context context, int option) {
        return ContextUtil.checkSelfPermission(context, Manifest.permission.CAMERA, option);
    }

    public static boolean check_RECORD_AUDIO(Context context, int option) {
        return ContextUtil.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO, option);
    }

    public static boolean check_READ_SMS(Context context, int option) {
        return ContextUtil.checkSelfPermission(context, Manifest.permission.READ_SMS, option);
    }

    public static boolean check_READ_PHONE_STATE(Context context, int option) {
        return ContextUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE, option);
    }

    public static boolean check_ACCESS_LOCATION(Context context, int option) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0 以上需要定位权限
            return true;
        }
        int checkLocationSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is requested first, and coarse location only once fine is granted. With a
        // non-Activity context nothing is requested, and the method returns false.
        if (checkLocationSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                String[] purviewString = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions((Activity) context, purviewString, option);
            }
            return false;
        } else {
            // True needs both location permissions granted; each call requests at most one of
            // them, so reaching true can take two request rounds.
            int checkCoarseLocationSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkCoarseLocationSelfPermission != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    String[] purviewString = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                    ActivityCompat.requestPermissions((Activity) context, purviewString, option);
                }
                return false;
            }
        }
        return true;
    }

    public static boolean check_READ_CONTACTS(Context context, int option) {
        return ContextUtil.checkSelfPermission(context, Manifest.permission.READ_CONTACTS, option);
    }

    public static boolean checkSelfPermission(Context context, String permission, int option) {
        // Below Android 6.0 permissions are granted at install, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0 以上需要动态申请权限
            return true;
        }
        int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);
        // A denied permission is requested only from an Activity context, and false is returned at
        // once; the user's answer arrives later in that Activity's onRequestPermissionsResult with
        // option as request code.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                String[] purviewString = new String[]{permission};
                ActivityCompat.requestPermissions((Activity) context, purviewString, option);
            }
            return false;
        }
        return true;
    }

    // 将表情替换为指定字符串
    public static String filterEmoji(String source, String replaceContent) {
        if (!TextUtils.isEmpty(source)) {
            String regex = "[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]";
            return source.replaceAll(regex, replaceContent);
        } else {
            return source;
        }
    }

    public static boolean isZh(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // endsWith on the language code acts as an equality test for two-letter codes such as zh;
        // the region is ignored, so every Chinese region matches.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEn(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.endsWith("en")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLanguageChar(Context context) {
        String local = context.getResources().getConfiguration().locale.getLanguage();
        String type;
        // Differs from getLanguageHearderChar only for Chinese, which gives "China" here; any
        // unlisted language falls back to "en-us", and Russian has no region suffix.
        if (local.endsWith("zh")) {
            type = "China";
        } else if (local.endsWith("de")) {
            type = "de-de";
        } else if (local.endsWith("es")) {
            type = "es-es";
        } else if (local.endsWith("fr")) {
            type = "fr-fr";
        } else if (local.endsWith("it")) {
            type = "it-it";
        } else if (local.endsWith("ja")) {
            type = "ja-jp";
        } else if (local.endsWith("ko")) {
            type = "ko-kr";
        } else if (local.endsWith("pt")) {
            type = "pt-pt";
        } else if (local.endsWith("ru")) {
            type = "ru";
        } else {
            type = "en-us";
        }
        return type;
    }

    public static String getLanguageHearderChar(Context context) {
        String local = context.getResources().getConfiguration().locale.getLanguage();
        String type;
        if (local.endsWith("zh")) {
            type = "zh-cn";
        } else if (local.endsWith("de")) {
            type = "de-de";
        } else if (local.endsWith("es")) {
            type = "es-es";
        } else if (local.endsWith("fr")) {
            type = "fr-fr";
        } else if (local.endsWith("it")) {
            type = "it-it";
        } else if (local.endsWith("ja")) {
            type = "ja-jp";
        } else if (local.endsWith("ko")) {
            type = "ko-kr";
        } else if (local.endsWith("pt")) {
            type = "pt-pt";
        } else if (local.endsWith("ru")) {
            type = "ru";
        } else {
            type = "en-us";
        }
        return type;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name of each running service; from Android 8.0 the
        // list holds only this app's own services, and a null or empty list gives false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos == null || runningServiceInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceName.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取AppKey
     */
    public static String[] getMainKey(Context context) {

        // Three slots are filled in order from three fixed application meta-data keys, and the
        // first value is logged; the array keeps nulls when the package lookup fails or the app
        // has no meta-data. All three keys must be present, since each value is converted with
        // toString.
        String[] strings = new String[3];
        String pkgName = context.getPackageName();
        // 获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // 获取应用信息
            applicationInfo = packageManager.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (null != metaData) {
                    Object appId = metaData.get("com.baidu.speech.APP_ID");
                    Object API_KEY = metaData.get("com.baidu.speech.API_KEY");
                    Object SECRET_KEY = metaData.get("com.baidu.speech.SECRET_KEY");
                    String Application_appId = appId.toString();
                    String Application_API_KEY = API_KEY.toString();
                    String Application_SECRET_KEY = SECRET_KEY.toString();
                    DebugLogger.i(TAG, Application_appId);
                    strings[0] = Application_appId;
                    strings[1] = Application_API_KEY;
                    strings[2] = Application_SECRET_KEY;
                    return strings;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public static String getPhoneNumber(String phone) {
        String phones = phone;
        // Strings longer than 7 keep the first three characters and everything from index 7, with
        // four asterisks in between: "12345678901" becomes "123****8901". Shorter strings are
        // returned unchanged; phone must be non-null.
        if (phones.length() > 7) {
            phones = phones.substring(0, 3) + "****" + phones.substring(7, phones.length());
        }
        return phones;
    }

    public static String getEmail(String email) {
        String emails = email;
        // Keeps the text from the @ onward, so "user@host" becomes "****@host"; the input must
        // contain @, because an indexOf of -1 makes substring throw.
        emails = "****" + emails.substring(emails.indexOf("@"));
        return emails;
    }

    /**
     * 检测微信是否安装
     */
    public static boolean isWechatAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            // Linear scan of the installed packages for one fixed package name; a null list gives
            // false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                if (packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openWechat(Context context) {
        Intent intent = new Intent();
        // Targets that package's launcher activity by explicit component; startActivity throws
        // ActivityNotFoundException if the package is absent, which isWechatAvilible can check
        // first.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        context.startActivity(intent);
    }

    //返回公制(Km),英制(英里mile),
    public static String getDistanceString(Context context, int distance) {
        String[] values = getDistanceValueUnit(context, distance);
        // Joins value and localized unit with no space between them.
        return String.format("%s%s", values[0], values[1]);
    }

    public static String[] getDistanceValueUnit(Context context, int distance) {
        String[] valueUnits = new String[2];
        // The stored setting is used as an index into SportsUnitMode.values(), so it must be a
        // valid ordinal; the default 0 picks the first constant. The same key drives the speed and
        // distance helpers below.
        int unit = Settings.bracelet().getInt("key_gy_zhi_switch", 0);
        SportsUnitMode mode = SportsUnitMode.values()[unit];
        if (mode == SportsUnitMode.METRIC) {
            // The metric branch splits the int by 1000, so 1500 shows as "1.50"; the imperial
            // branch goes through getDistanceOfMile.
            valueUnits[0] = getXiaoshu2String((int) distance);
            valueUnits[1] = context.getString(R.string.km);
        } else {
            valueUnits[0] = getDistanceOfMile(distance);
            valueUnits[1] = context.getString(R.string.mile);
        }
        return valueUnits;
    }

    //返回公制(Km),英制(英里mile),
    public static String getDistanceValueUnit2(int distance) {
        String valueUnits;
        int unit = Settings.bracelet().getInt("key_gy_zhi_switch", 0);
        SportsUnitMode mode = SportsUnitMode.values()[unit];
        if (mode == SportsUnitMode.METRIC) {
            // Same choice as getDistanceValueUnit, but the unit suffixes are fixed text rather
            // than string resources.
            valueUnits = getXiaoshu2String(distance) + "km";
        } else {
            valueUnits = getDistanceOfMile(distance) + "mile";
        }
        return valueUnits;
    }

    //返回公制(km/h),英制(英里/小时)
    public static String getSpeedValueUnit(Context context, float speed) {
        String valueUnits;
        int unit = Settings.bracelet().getInt("key_gy_zhi_switch", 0);
        SportsUnitMode mode = SportsUnitMode.values()[unit];
        if (mode == SportsUnitMode.METRIC) {
            // speed is a float, so the double overload of getXiaoshu2String is chosen: two rounded
            // decimals with the locale separator, not the thousandths split.
            valueUnits = getXiaoshu2String(speed) + context.getString(R.string.speed_unit);
        } else {
            // Imperial multiplies by 1000 to reuse the distance conversion: speed 10 becomes
            // 10000, which getDistanceOfMile turns into "6.21", followed by the localized mile and
            // hour strings.
            valueUnits = String.format("%s%s/%s", getDistanceOfMile(speed * 1000f), context.getString(R.string.mile), context.getString(R.string.hour));
        }
        return valueUnits;
    }

    public static String getDistanceOfMile(float distance) {
        // Scales by 10936 / 10000 with 5000 added before the divide, then takes whole units of
        // 1760 and truncated hundredths of the remainder. Example: 1609 gives 1760.1024, so 1
        // whole unit and floor(0.1024 * 100 / 1760) = 0 hundredths, printed "1.00".
        float distances = (distance * 10936f + 5000f) / 10000f;
        int mile = (int) Math.floor(distances / 1760f);
        int yarl = (int) Math.floor((distances % 1760f) * 100f / 1760f);
        return String.format("%d.%02d", mile, yarl);
    }

    public static LanguageMode getLanguageMode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        LanguageMode languageMode;
        if (language.endsWith("zh")) {
            String country = locale.getCountry();
            // Chinese is split by region: a TW or HK country gives TW_HK, and any other region
            // gives CH.
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)) {
                languageMode = LanguageMode.TW_HK;
            } else {
                languageMode = LanguageMode.CH;
            }
        } else if (language.endsWith("de")) {
            languageMode = LanguageMode.DE;
        } else if (language.endsWith("es")) {
            languageMode = LanguageMode.ES;
        } else if (language.endsWith("fr")) {
            languageMode = LanguageMode.FR;
        } else if (language.endsWith("it")) {
            languageMode = LanguageMode.IT;
        } else if (language.endsWith("ja")) {
            languageMode = LanguageMode.JP;
        } else if (language.endsWith("ko")) {
            languageMode = LanguageMode.KO;
        } else if (language.endsWith("pt")) {
            languageMode = LanguageMode.PT;
        } else if (language.endsWith("ru")) {
            languageMode = LanguageMode.RU;
        } else if (language.endsWith("tr")) {
            languageMode = LanguageMode.TR;
        } else if (language.endsWith("nl")) {
            languageMode = LanguageMode.NL;
        } else if (language.endsWith("el")) {
            languageMode = LanguageMode.EL;
        } else if (language.endsWith("th")) {
            languageMode = LanguageMode.THAI;
        } else if (language.endsWith("ar")) {
            //阿拉伯语 从右向左
            languageMode = LanguageMode.AR;
        } else if (language.endsWith("iw")) {
            //希伯来语 从右向左
            languageMode = LanguageMode.IW;
        } else if (language.endsWith("az") || language.endsWith("uz") || language.endsWith("sr")) {
            // getScript returns the ISO 15924 script code. It is compared here against "Cyrl".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, az, uz and sr fall back to LATIN; on newer versions any script
                // other than Cyrl also gives LATIN.
                String script = locale.getScript();
                if (script.equalsIgnoreCase("Cyrl")) {
                    languageMode = LanguageMode.CYRL;
                } else {
                    languageMode = LanguageMode.LATIN;
                }
            } else {
                languageMode = LanguageMode.LATIN;
            }
        } else {
            // Any unlisted language, English included, maps to EN.
            languageMode = LanguageMode.EN;
        }
        return languageMode;
    }

    public static boolean isShowHelp(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Help is shown only for Chinese, Japanese and English system languages.
        if (language.endsWith("zh") || language.endsWith("ja")
                || language.endsWith("en")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCity(Context context) {
        // Reads the saved city object from settings; without one the default_city resource is
        // returned. Chinese locales get namech, and all others get nameen.
        CountryBean countryBean = (CountryBean) Settings.bracelet().getObject("key_weather_city");
        if (countryBean == null) {
            return context.getString(R.string.default_city);
        }
        return isZh(context) ? countryBean.namech : countryBean.nameen;
    }

    public static String getCityZH(Context context) {
        CountryBean countryBean = (CountryBean) Settings.bracelet().getObject("key_weather_city");
        if (countryBean == null) {
            return context.getString(R.string.default_city);
        }
        return countryBean.namech;
    }

    public static String cmToFT(int cm) {
        // Produces decimal feet, not feet and inches: 170 cm gives 5.5774 ft, rounded to 558
        // hundredths and printed "5.58".
        int ucu = Math.round(cm / 2.54f / 12 * 100);
        return String.format("%d.%02d", ucu / 100, ucu % 100);
    }

    public static String ftToCM(float ft) {
        // Rounds to whole centimetres, so 5.58 ft gives 170.08, printed "170".
        return String.valueOf(Math.round(ft * 12 * 2.54f));
    }

    public static String kgToLB(int kg) {
        // Rounds to hundredths first: 70 kg gives 15432 hundredths, printed "154.32".
        int lp = Math.round(kg * 2.2046225f * 100f);
        return String.format("%d.%02d", lp / 100, lp % 100);
    }

    public static String lbToKG(float lb) {
        // Rounds to whole kilograms: 154.32 lb gives 69.998, printed "70".
        return String.valueOf(Math.round(lb / 2.2046225f));
    }

    //获取当前手环刻字编号
    public static String getBraceletCode() {
        // The marker string "UnKnow" is returned when the connected device has supplied no
        // software info.
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return "UnKnow";
        }
        int code = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        if (code == 0 && "SX1".equals(Settings.bracelet().getString("key_latst_connected_name", ""))) {//SX1 序号为0时按2处理
            code = 2;
        }
        String codeStr = Integer.toHexString(code & 0xFF).toUpperCase();
        // The config table is looked up with the full code. Only when it holds no non-empty entry
        // is the low byte printed as two uppercase hex digits, so code 10 gives "0x0A".
        String codeString = (String) FirmwareConfig.getConfigs().get(code);
        if (TextUtils.isEmpty(codeString)) {
            codeString = "0x" + (codeStr.length() == 1 ? "0" + codeStr : codeStr);
        }
        return codeString;
    }

    /**
     * 判断是否是zip格式的文件
     *
     * @param filePath
     */
    public static boolean isZipFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Only the exact suffixes .zip and .ZIP match, so mixed case such as .Zip gives false; a
        // null or empty path also gives false.
        return filePath.endsWith(".zip") || filePath.endsWith(".ZIP") ? true : false;
    }

}
