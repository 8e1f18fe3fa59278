/*
 * Wraps every cloud call in one singleton whose methods are thin and stateless. Each method builds
 * a form map, either with form from alternating key/value strings or from a map the caller passes,
 * and posts it through RequestExecutor, which handles the response. upload is the one multipart
 * request, and bandStava only builds an address and sends nothing.
 */
package com.lanvano.health.android3.network;

import android.net.Uri;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;

import java.util.HashMap;

/**
 * The app's calls to its cloud. Each one posts a form to "api/&lt;method name&gt;" under the server's
 * base address, SkynetConfig.SKYNET_FEED_URL, and hands the raw JSON body
 * ({"retCode":…,"message":…,"data":…}) to the callback on the main thread.
 */
public class NetWorkManager {
    /**
     * Created eagerly when the class loads; there is no per-instance state, so every caller shares
     * it.
     */
    private static final NetWorkManager sInstance = new NetWorkManager();

    public static NetWorkManager getInstance() {
        return sInstance;
    }

    private static String url(String path) {
        // Every endpoint, including the Strava link, goes through this one wrapping step, so the
        // base address is set in one place.
        return RequestExecutor.RequestBuilder.wrapUrl(path, 0);
    }

    private static void post(String method, HashMap<String, String> params, RequestCallback cb) {
        // All form calls use POST with the same null fourth argument; only the path and the map
        // differ.
        RequestExecutor.httpRequest("POST", url("api/" + method), params, null, cb);
    }

    /** {k1, v1, k2, v2 ...} as a map */
    private static HashMap<String, String> form(String... kv) {
        // Pairs are read two at a time; an odd count drops the last key, so form("a", "1", "b")
        // gives {a=1}, and a repeated key keeps its last value.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** account is a phone number or an email; data gives userId and mobileNo */
    public void login(String account, String password, RequestCallback cb) {
        // The account and password are sent as plain form fields; the server decides whether the
        // account is a phone number or an email.
        post("login", form("account", account, "password", password), cb);
    }

    public void regUser(HashMap<String, String> params, RequestCallback cb) {
        // The caller's map is posted as it is, so its keys must be the ones the server expects.
        post("regUser", params, cb);
    }

    public void getUserInfo(HashMap<String, String> params, RequestCallback cb) {
        post("getUserInfo", params, cb);
    }

    public void update(HashMap<String, String> params, RequestCallback cb) {
        post("update", params, cb);
    }

    public void updatePassword(HashMap<String, String> params, RequestCallback cb) {
        post("updatePassword", params, cb);
    }

    public void updPassword(HashMap<String, String> params, RequestCallback cb) {
        // A separate endpoint from updatePassword; the two differ only in the method name that is
        // posted.
        post("updPassword", params, cb);
    }

    public void getVerifyingCode(boolean isEmail, String account, String type, RequestCallback cb) {
        // The boolean is sent as the text "true" or "false".
        post("getVerifyingCode", form("isEmail", String.valueOf(isEmail), "account", account, "type", type), cb);
    }

    public void compareVerifyCode(String account, String code, String type, RequestCallback cb) {
        // Uses the same type string as getVerifyingCode, so a code is checked against the kind it
        // was requested for.
        post("compareVerifyCode", form("account", account, "code", code, "type", type), cb);
    }

    public void bindDevice(String userId, String mac, String bluetoothName, String deviceTypeCode, RequestCallback cb) {
        // All four fields are passed as plain strings, so a null argument reaches the map as a
        // null value.
        post("bindDevice", form("userId", userId, "mac", mac, "bluetoothName", bluetoothName, "deviceTypeCode", deviceTypeCode), cb);
    }

    public void unbindDevice(String userId, String sn, RequestCallback cb) {
        post("unbindDevice", form("userId", userId, "sn", sn), cb);
    }

    public void checkDeviceByMac(String mac, RequestCallback cb) {
        post("checkDeviceByMac", form("mac", mac), cb);
    }

    public void appDealDeviceWechat(String userId, String appPackName, String mac, String deviceTypeCode, RequestCallback cb) {
        post("appDealDeviceWechat", form("userId", userId, "appPackName", appPackName, "mac", mac, "deviceTypeCode", deviceTypeCode), cb);
    }

    /** Multipart upload of the file at localPath; the reply's "url" serves it. */
    public void upload(String type, String localPath, String userId, RequestCallback cb) {
        // The local path goes into the same map under the key "f", next to type and userId.
        RequestExecutor.makeUploadFileRequest("POST", url("api/upload"), form("type", type, "userId", userId, "f", localPath), cb);
    }

    public void saveUserFeedBack(HashMap<String, String> params, RequestCallback cb) {
        post("saveUserFeedBack", params, cb);
    }

    public void queryProblemType(String appPackName, RequestCallback cb) {
        post("queryProblemType", form("appPackName", appPackName), cb);
    }

    public void getWeather(String city, RequestCallback cb) {
        post("getWeather", form("city", city), cb);
    }

    public void checkBandStavaStatus(String userId, RequestCallback cb) {
        post("checkBandStavaStatus", form("userId", userId), cb);
    }

    /** The address of the page that links the user's Strava account; no request is made. */
    public String bandStava(String userId) {
        // Uri.encode escapes the id, so a space or an ampersand cannot split the query: "a b&c"
        // becomes "a%20b%26c".
        return url("strava/link?userId=" + Uri.encode(userId));
    }

    public void unBandStavaStatus(String userId, RequestCallback cb) {
        post("unBandStavaStatus", form("userId", userId), cb);
    }

    public void queryNewVersion(String packtype, String appPackName, String firmwareCode, RequestCallback cb) {
        // The firmware code identifies the bracelet model whose latest pack is requested, and
        // packtype selects the kind of pack.
        post("queryNewVersion", form("packtype", packtype, "appPackName", appPackName, "firmwareCode", firmwareCode), cb);
    }

    public void queryMaxVersionCommon(String packtype, RequestCallback cb) {
        post("queryMaxVersionCommon", form("packtype", packtype), cb);
    }

    public void upGrade(HashMap<String, String> params, RequestCallback cb) {
        post("upGrade", params, cb);
    }
}
