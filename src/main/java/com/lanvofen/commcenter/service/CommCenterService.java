/*
 * A login method stores the identity in LoginDataSource and calls checkin. One worker thread
 * fetches the device as JSON over HTTP, and onCheckin, posted back to the main thread, stores it,
 * broadcasts, and sends the login packet through a NetworkCenterProxy. The proxy lives from a
 * check-in until end clears it, and end broadcasts how the session finished. mProtocol, chosen
 * from meta-data in onCreate, builds the login and logout packets. Incoming messages go to the
 * single registered ResultListener.
 */
package com.lanvofen.commcenter.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.network.NetworkCenterProxy;
import com.lanvofen.commcenter.network.ProtocolAdapter;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.SPUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通信服务：签到（HTTP）取得设备 sn 与长连接地址，再经 NetworkCenterProxy 登录长连接，收发业务数据。
 */
public class CommCenterService extends Service implements ProtocolAdapter, IErrorRespone {

    private static final String TAG = "CommCenterService";
    /** SPUtils key of the check-in server address; runs and tests point it at this machine. */
    public static final String KEY_CHECKIN_URL = "checkin_url";
    /**
     * Used when SPUtils holds no KEY_CHECKIN_URL.
     */
    private static final String DEFAULT_CHECKIN_URL = "http://127.0.0.1:8800";

    private final ServiceBinder mBinder = new ServiceBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs the check-ins one at a time, in call order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Protocol mProtocol;
    private NetworkCenterProxy mProxy;
    private ResultListener mListener;
    /**
     * True from the start of a login check-in until it succeeds or fails; autoLogin does nothing
     * while it is set.
     */
    private boolean mLogging;

    public class ServiceBinder extends Binder {
        public CommCenterService getService() {
            return CommCenterService.this;
        }
    }

    /** A login request: the identity the check-in is made with. */
    static class LoginInfo {
        final Map<String, String> params;

        LoginInfo(Map<String, String> params) {
            // Copied into a TreeMap, so later changes to the caller's map have no effect and the
            // query parameters go out in key order.
            this.params = new TreeMap<>(params);
        }

        LoginInfo(String key, String value) {
            this(Collections.singletonMap(key, value));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Chosen once per service instance; a failure propagates out of onCreate.
        mProtocol = hostProtocol();
    }

    /**
     * The host app names its protocol, a Protocol subclass with a (Context) constructor, in this
     * service's "protocol" meta-data; without one the base Protocol is used.
     */
    private Protocol hostProtocol() {
        try {
            Bundle meta = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("protocol");
            // Any failure to load the named class or to call its (Context) constructor becomes an
            // IllegalStateException.
            return name == null ? new Protocol(this)
                    : (Protocol) Class.forName(name).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("protocol of " + getClass().getName(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Marks the executor shut down, which stops an already posted onCheckin from running after
        // destruction.
        mExecutor.shutdownNow();
        if (mProxy != null) {
            mProxy.StopNetServiceProxy();
            mProxy = null;
        }
        mLogging = false;
        super.onDestroy();
    }

    public void registerDataChangeListener(ResultListener resultListener) {
        mListener = resultListener;
    }

    public void unRegisterDataChangeListener() {
        mListener = null;
    }

    public void sendSocketData(byte[] data, INetResult result) {
        // Without a proxy, before a check-in or after end, the data is not sent and result is
        // never called.
        if (mProxy != null) {
            mProxy.sendSocketData(data, result);
        }
    }

    /**
     * Logs in again with the last login, or after a restart with the sn of the last session while
     * the app keeps "auto_login" on.
     */
    public void autoLogin() {
        // Returns early while a login check-in runs or a session is up, so repeated calls start at
        // most one login.
        if (mLogging || isConnect()) {
            return;
        }
        LoginInfo info = LoginDataSource.getInstance().getLastLoginInfo();
        String sn = SPUtils.getStringValue(this, "local_sn", "");
        // The sn fallback is used only when no login is remembered, auto_login is on and a
        // local_sn is stored.
        if (info == null && SPUtils.getBooleanValue(this, "auto_login", false) && !TextUtils.isEmpty(sn)) {
            info = new LoginInfo("sn", sn);
        }
        if (info != null) {
            login(info);
        }
    }

    public void loginByUid(String userId) {
        login(new LoginInfo("userId", userId));
    }

    public void loginByUid(String mobileNo, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobileNo", mobileNo);
        params.put("userId", userId);
        login(new LoginInfo(params));
    }

    public void loginByThirdParty(HashMap<String, String> loginParams) {
        login(new LoginInfo(loginParams));
    }

    public void loginByICCID() {
        // simId returns an empty string when reading the SIM throws SecurityException, and that
        // empty value is still sent.
        login(new LoginInfo("iccid", simId(true)));
    }

    public void loginByIMSI() {
        login(new LoginInfo("imsi", simId(false)));
    }

    public void loginByDeviceId() {
        login(new LoginInfo("deviceId", ContextUtil.getDeviceId(this)));
    }

    private String simId(boolean iccid) {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            return iccid ? tm.getSimSerialNumber() : tm.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    private void login(LoginInfo info) {
        // Saved first because checkin reads the identity back from LoginDataSource instead of
        // taking it as an argument.
        LoginDataSource.getInstance().saveLastLoginInfo(info);
        checkin(true);
    }

    public void logout() {
        if (mProxy != null) {
            // the send thread reports the end of the session as error E_LOGINOUT (onErrorRespone)
            mProxy.userLoginOut(mProtocol.makeLogoutPacket(), null);
        }
    }

    public boolean isConnect() {
        // Connected means a proxy exists and has been set to C_B_SERVICE_SUCCESS, which onCheckin
        // does after a zero login result.
        return mProxy != null && mProxy.getNetworkState() == BaseDefine.NetworkState.C_B_SERVICE_SUCCESS;
    }

    /**
     * Checks in with the last login's identity: the server answers with the device (sn and socket
     * address), which is kept in LoginDataSource and announced; then logs in on the socket.
     */
    public void checkin(final boolean login) {
        // With login false, the check-in only refreshes the stored device and broadcasts; it does
        // not touch the socket.
        final LoginInfo info = LoginDataSource.getInstance().getLastLoginInfo();
        if (info == null) {
            return;
        }
        mLogging = login;
        final String base = SPUtils.getStringValue(this, KEY_CHECKIN_URL, DEFAULT_CHECKIN_URL);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Device device = requestDevice(base, info);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is handled on the main thread, where the other fields change,
                        // and is skipped once onDestroy has shut the executor down.
                        if (!mExecutor.isShutdown()) {
                            onCheckin(device, login);
                        }
                    }
                });
            }
        });
    }

    private Device requestDevice(String base, LoginInfo info) {
        // Each identity entry becomes a query parameter: base B with userId 42 requests
        // B/checkin?userId=42.
        Uri.Builder uri = Uri.parse(base + "/checkin").buildUpon();
        for (Map.Entry<String, String> e : info.params.entrySet()) {
            uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        try {
            Reader in = new InputStreamReader(new URL(uri.build().toString()).openStream(), "UTF-8");
            try {
                // The response body is read as UTF-8 JSON into a Device.
                return new Gson().fromJson(in, Device.class);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any network or parse error is logged and becomes null, which onCheckin reports as
            // ACTION_LOGIN_FAIL.
            CommCenterLog.e(TAG, "checkin failed: " + e);
            return null;
        }
    }

    private void onCheckin(Device device, boolean login) {
        // A device without an sn also counts as a failed check-in.
        if (device == null || TextUtils.isEmpty(device.sn)) {
            mLogging = false;
            sendBroadcast(new Intent(HoinIOT.ACTION_LOGIN_FAIL));
            return;
        }
        LoginDataSource.getInstance().saveDevice(device);
        sendBroadcast(new Intent(HoinIOT.ACTION_CHECKIN));
        // Both broadcasts go out on every successful check-in, whether or not it logs in.
        sendBroadcast(new Intent(HoinIOT.ACTION_ACCESS).putExtra("sn", device.sn));
        if (!login) {
            return;
        }
        // An existing proxy is reused and keeps the address it was created with, even if this
        // check-in returned another.
        if (mProxy == null) {
            mProxy = new NetworkCenterProxy(this, device.ip, device.getControlPort(), this, this);
        }
        mProxy.userValidate(mProtocol.makeLoginPacket(), new INetResult.Default() {
            @Override
            public void onNetResult(int ssid, int result, byte[] data) {
                // Any nonzero result ends the session through end, which stops and clears the
                // proxy.
                if (result != 0) {
                    end(HoinIOT.ACTION_LOGIN_FAIL);
                } else if (mProxy != null) {
                    mLogging = false;
                    mProxy.networkStateChanged(BaseDefine.NetworkState.C_B_SERVICE_SUCCESS);
                    sendBroadcast(new Intent(HoinIOT.ACTION_LOGIN_SUCC));
                }
            }
        });
    }

    /**
     * Ends the session the error belongs to: logout done (E_LOGINOUT) or the connection failed. An error
     * of a session that has already ended leaves a newer one alone.
     */
    @Override
    public void onErrorRespone(final int errorcode) {
        // Captured on the calling thread, before the post, so the main thread can tell whether
        // this is still the current proxy.
        final NetworkCenterProxy proxy = mProxy;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (proxy == mProxy) {
                    end(errorcode == BaseDefine.E_LOGINOUT ? HoinIOT.ACTION_LOGOUT : HoinIOT.ACTION_LOGIN_FAIL);
                }
            }
        });
    }

    private void end(String action) {
        // A second call finds no proxy and broadcasts nothing, so each session ends only once.
        if (mProxy == null) {
            return;
        }
        mProxy.StopNetServiceProxy();
        mProxy = null;
        mLogging = false;
        sendBroadcast(new Intent(action));
    }

    /** Tells the app that the check-in offered an update, with its flag and address. */
    public void update() {
        Device device = LoginDataSource.getInstance().getDevice();
        // Nothing is sent before a check-in has stored a device, or when the check-in gave no
        // updateUrl.
        if (device != null && !TextUtils.isEmpty(device.updateUrl)) {
            sendBroadcast(new Intent(HoinIOT.ACTION_CHECK_UPGRADE)
                    .putExtra(HoinIOT.KEY_UPDATE_FLAG, device.updateFlag)
                    .putExtra(HoinIOT.KEY_UPDATE_URL, device.updateUrl));
        }
    }

    @Override
    public void onReciveData(int errotCode, List<ReciveMsg> sequeuList) {
        // errotCode is not looked at, and the messages are discarded when no listener is
        // registered.
        if (mListener != null) {
            mListener.onResultSuccess(sequeuList);
        }
    }

    @Override
    public Protocol getProtocol() {
        return mProtocol;
    }
}
