/*
 * Sets up the main app process and runs two background flows. The first is the firmware update:
 * checkFirmware asks the server for the newest firmware and UI package. downLoadFirmware saves
 * each one in the external cache, or reuses a copy already there, and after a delay
 * showUpdateOtaDialog offers to open OtaActivity. The second is the user profile:
 * getUserDetailInfo fetches the profile, parserUserInfo fills and stores a UserDetailBean, and
 * checkDeviceIsBond then binds the last connected bracelet. These methods share the file fields,
 * otaDialog (non-null while a dialog is built or shown), the pending otaRun, and packtype, which
 * names the download directory.
 */
package com.lanvano.health.android3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.activity.OtaActivity;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.weather.DatabaseUtil;
import com.lanvano.health.android3.entity.DeviceBean;
import com.lanvano.health.android3.entity.DeviceModelBean;
import com.lanvano.health.android3.entity.DeviceSortBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.entity.UserDetailBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.service.MainService;
import com.lanvano.health.android3.update.AppUpdater;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.ActivityCollectorUtils;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.UserTempData;
import com.lanvano.health.android3.view.CustomDialog;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import pointer.no.nrfota.ota.net.NetUtil;

/**
 * Subclasses LitePalApplication, so the LitePal database setup in the superclass runs before the
 * code here.
 */
public class App extends LitePalApplication {
    private final String TAG = App.class.getName();
    /**
     * Set on every process start in onCreate, so getAPP returns null only before onCreate has run.
     */
    private static App app;
    /**
     * Static and set only in the main process. BaseActivity.logout reads it and checks it for null
     * first.
     */
    public static HoinIOT mHoinIOT;

    /**
     * The last target file chosen for each kind of package. It is set before any download
     * finishes, so showUpdateOtaDialog checks that the file exists before using it.
     */
    private File otafile;
    private File uiOtaFile;
    /**
     * Non-null while an update dialog is built or on screen. The dismiss listener sets it back to
     * null, which lets the next scheduled run show a dialog again.
     */
    CustomDialog otaDialog;
    /**
     * Holds only the most recently scheduled dialog run. If both downloads finish, the second
     * overwrites the first, and only the second can be cancelled.
     */
    private Runnable otaRun;


    public static App getAPP() {
        return app;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the process check, so getAPP works in every process even though the
        // other setup below runs only in the main one.
        app = this;

        // getCurProcessName returns an empty string when no matching entry is found, so in that
        // case all setup is skipped too.
        if (!getCurProcessName(this).equals(getPackageName())) {
            // 如果不是本应用所属的进程，则不做初始化
            return;
        }
        DebugLogger.init(this, false, false);
        ActivityCollectorUtils.init(this);
        mHoinIOT = HoinIOT.getInstance(getApplicationContext());
        // MainService is started only from the success callback. On failure the event is only
        // logged and no service is started.
        mHoinIOT.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                DebugLogger.d(TAG, "onInitializeSuccess");
                startService(new Intent(app, MainService.class));
            }

            @Override
            public void onInitializeFailure() {
                DebugLogger.d(TAG, "onInitializeFailure");

            }
        });
        BraceletManager.init(this);

        // Calls an empty method, so this has no effect.
        initUMConfigure(this);

        // Runs on the calling thread during application start, after the bracelet manager is set
        // up.
        DatabaseUtil.packDataBase(getApplicationContext());

    }


    /**
     * Scans the running processes for the one whose pid matches this process and returns its name.
     */
    private String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Created during field setup of the Application, which Android builds on the main thread, so
     * every posted run executes on the main looper. That is what lets those runs show dialogs.
     */
    private Handler mHandler = new Handler();
    /**
     * Empty until checkFirmware sets it from the bracelet code. Until then getFirmwareDirName
     * returns "watch_firmware_" with nothing appended.
     */
    private String packtype = "";

    /**
     * For example, if packtype is "X1" the name is "watch_firmware_X1", so each bracelet code gets
     * its own subfolder of the external cache.
     */
    public String getFirmwareDirName() {
        return "watch_firmware_" + packtype;
    }

    /**
     * 3000 ms between a package becoming ready and its dialog being shown.
     */
    final int SHOW_OTA_DIALOG_DELAY = 1000 * 3;


    public void checkFirmware() {
        // Returns without any request while the connected device has not yet reported its software
        // info. That info also supplies the firmware code sent with the query below.
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return;
        }
        packtype = ContextUtil.getBraceletCode();
        // The firmware query and the UI package query below are sent independently. Each can
        // record a version, start a download and schedule its own dialog.
        NetWorkManager.getInstance().queryNewVersion(packtype, getPackageName(), String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode()),
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null || !(result instanceof String)) {
                            return;
                        }
                        String content = (String) result;
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(content);
                            // Continues only when retCode is 0 and data holds both "version" and a
                            // non-empty "pack_path" version. Any malformed JSON is caught and the
                            // response is ignored.
                            if (jsonObj.has("retCode")) {
                                int code = jsonObj.getInt("retCode");
                                if (code == 0) {
                                    if (jsonObj.has("data")) {
                                        JSONObject jsonData = jsonObj.getJSONObject("data");
                                        if (jsonData.has("version") && jsonData.has("pack_path")) {
                                            String version = jsonData.optString("version");
                                            if (version.length() <= 0)
                                                return;
                                            String bin = jsonData.optString("pack_path");
                                            //解析确定版本信息
                                            SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(false, version));
                                            downLoadFirmware(bin, version, false);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ServerError error) {

                    }
                });

        // Same checks as the firmware query, but reads "uiversion" and "uiurl" and marks the
        // result as a UI package.
        NetWorkManager.getInstance().queryMaxVersionCommon(packtype, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null || !(result instanceof String)) {
                    return;
                }

                String content = (String) result;
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(content);
                    if (jsonObj.has("retCode")) {
                        int code = jsonObj.getInt("retCode");
                        if (code == 0) {
                            if (jsonObj.has("data")) {
                                JSONObject jsonData = jsonObj.getJSONObject("data");
                                if (jsonData.has("uiversion") && jsonData.has("uiurl")) {
                                    String version = jsonData.optString("uiversion");
                                    if (version.length() <= 0)
                                        return;
                                    String bin = jsonData.optString("uiurl");//ui 包
                                    //解析确定版本信息
                                    SoftwareManager.getManager().setLastUiSoftwareInfo(SoftwareManager.parserFromService(true, version));
                                    downLoadFirmware(bin, version, true);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }


    /**
     * Does nothing for an empty URL. Otherwise it picks a file named after the URL inside the
     * firmware folder. It reuses that file if it is already there and non-empty, or downloads it
     * on a new thread, and either way it schedules the dialog after SHOW_OTA_DIALOG_DELAY.
     */
    private void downLoadFirmware(final String url, String version, final boolean isUi) {

        if (TextUtils.isEmpty(url))
            return;
        File dir = new File(getExternalCacheDir(), getFirmwareDirName());
        // mkdir creates only the last folder level. Its result is ignored, because the external
        // cache folder itself is expected to exist.
        dir.mkdir();
        final File targetFile = new File(dir, MediaUitl.getFileName(url));
        // Rejects a name taken from the URL that resolves outside the firmware folder, for example
        // one containing "../", so nothing is written there.
        if (!isInsideDir(dir, targetFile))
            return;

        if (isUi) {
            uiOtaFile = targetFile;
        } else {
            otafile = targetFile;
        }
//          uiOtaFile  UI固件
//          otafile  硬件固件
        if (targetFile.exists() && targetFile.length() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips when no activity is in front, or when a dialog is already built, so
                    // two checks never stack dialogs.
                    if (ActivityCollector.getActivity() == null)
                        return;
                    if (otaDialog == null) {
                        showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                    }
                }
            }, SHOW_OTA_DIALOG_DELAY);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtil.downLoadFirmware(url, new Callback() {
                        @Override
                        public void onFailure(final Request request, final IOException e) {
                            // Removes whatever part of the file was written, so the reuse check
                            // above will not take a broken file next time.
                            targetFile.delete();
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                            // Only a 200 response writes the file and schedules a dialog. Any
                            // other status does nothing.
                            if (response.code() == 200) {
                                InputStream is = response.body().byteStream();
                                FileOutputStream fos = new FileOutputStream(targetFile);
                                int len = 0;
                                byte[] buf = new byte[1024];
                                // Copies in 1 KB blocks. If reading or writing fails, the stream
                                // is closed, the partial file deleted and the error passed back to
                                // the HTTP callback.
                                try {
                                    while ((len = is.read(buf)) != -1) {
                                        fos.write(buf, 0, len);
                                    }
                                    fos.flush();
                                } catch (IOException e) {
                                    fos.close();
                                    targetFile.delete();
                                    throw e;
                                }
                                fos.close();

                                // Kept in a field so that showUpdateOtaDialog can cancel it when
                                // the dialog is opened some other way first.
                                otaRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (otaDialog == null) {
                                            // Unlike the reuse path, the activity is not checked
                                            // here. showUpdateOtaDialog returns false on a null
                                            // activity instead.
                                            showUpdateOtaDialog(ActivityCollector.getActivity(), isUi);
                                        }
                                    }
                                };

                                mHandler.postDelayed(otaRun, SHOW_OTA_DIALOG_DELAY);
                                return;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Compares canonical paths with a trailing separator so that a sibling name does not match as
     * a prefix. For example, with the base "/c/watch_firmware_A/", the file
     * "/c/watch_firmware_A/f.bin" passes, while "/c/watch_firmware_AB/f.bin" and "/c/x.bin" fail.
     * An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void initUMConfigure(Context context) {
    }

    /**
     * Public, so other screens can call it directly. It first cancels any pending scheduled run.
     * It returns false when there is no activity, no update is needed, or the file is missing. It
     * returns true once a dialog has been built, even if the activity is finishing and nothing is
     * shown.
     */
    public boolean showUpdateOtaDialog(final Activity activity, final boolean isUI) {
        //取消OTA弹框
        if (otaRun != null)
            mHandler.removeCallbacks(otaRun);
        if (activity == null)
            return false;

        SoftwareManager manager = SoftwareManager.getManager();
        boolean isneed = isUI ? manager.isNeedUpdateUI() : manager.isNeedUpdate();
        if (isneed) {
            File file = isUI ? uiOtaFile : otafile;
            if (file == null || !file.exists())
                return false;
            // Size in whole KB by integer division. For example, 2,560,000 bytes shows as 2500.
            final long l = file.length() / 1024;
            final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
            otaDialog = new CustomDialog(activity);
            otaDialog.setContentView(view);
            view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
            title.setText(R.string.ota_update);
            msg.setText(getString(isUI ? R.string.sure_to_ota_ui : R.string.sure_to_ota, String.valueOf(l)));

            Button cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
            cancel_btn.setText(R.string.next_todo);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otaDialog.dismiss();
                }
            });
            Button ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
            ok_btn.setText(R.string.update_now);
            File finalFile = file;
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a firmware update is needed and the bracelet battery is under 10, it
                    // shows a toast and leaves the dialog open.
                    if (SoftwareManager.getManager().isNeedUpdate() && BraceletManager.getManager().getBattery() < 10) {
                        ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                        return;
                    }
                    // The versionCode extra always comes from the last firmware entry, and is
                    // empty when none was recorded.
                    String version = "";
                    if (SoftwareManager.getManager().getLastFirmware() != null)
                        version = SoftwareManager.getManager().getLastFirmware().getVersionCode();
                    // NEW_TASK is set because this runs through the Application's startActivity
                    // rather than the activity's own.
                    startActivity(new Intent(activity, OtaActivity.class).putExtra("versionCode", version)
                            .putExtra("isUI", isUI).putExtra("filePath", finalFile != null ? finalFile.getPath() : "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    otaDialog.dismiss();
                }
            });

            otaDialog.setCanceledOnTouchOutside(false);
            // Clearing the field on dismiss applies to both buttons, since both end by calling
            // dismiss.
            otaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    otaDialog = null;
                }
            });
            // A finishing activity cannot show the dialog, so it is dropped and the field reset.
            // The method still returns true.
            if (!activity.isFinishing()) {
                otaDialog.show();
            } else
                otaDialog = null;
            return true;
        }
        return false;
    }

    /**
     * 获取用户个人详细信息
     */
    public void getUserDetailInfo() {
        // Needs a logged-in serial number. Without one no request is made.
        if (TextUtils.isEmpty(UserBean.getInstance().sn)) {
            return;
        }
        DebugLogger.i(TAG, "getUserDetailInfo start");
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("curSn", UserBean.getInstance().sn);
        postParams.put("appPackName", getPackageName());
        NetWorkManager.getInstance().getUserInfo(postParams, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    boolean gotUserInfo = parserUserInfo((String) result);
                    if (gotUserInfo) {
                        // Broadcast only after parserUserInfo returns true, so listeners reload
                        // the profile only on a full success.
                        Intent i = new Intent("ferace_action_user_info_change");
                        sendBroadcast(i);
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * 设置用户信息
     *
     * @param body 获取用户信息返回的数据
     */
    private boolean parserUserInfo(String body) {
        try {
            UserDetailBean bean = null;
            Gson gson = new Gson();
            JSONObject result = new JSONObject(body);
            DebugLogger.i(TAG, result.toString());
            String retCode = result.optString("retCode");

            // optString turns a numeric 0 into "0", so this matches whether the server sends the
            // code as a number or a string.
            if ("0".equals(retCode)) {
                SPUtils.setStringValue(getApplicationContext(), "local_sn",
                        UserBean.getInstance().sn);
                JSONObject data = result.getJSONObject("data");
                if (data != null) {
                    bean = new UserDetailBean();
                    bean.sn = UserBean.getInstance().sn;
                    bean.userId = data.optString("userId");
                    bean.mobileNo = data.optString("mobileNo");
                    DebugLogger.i(TAG, "MobileNo:" + bean.mobileNo);
                    bean.nickName = data.optString("nickName");
                    bean.photoId = data.optString("photoId");
                    bean.height = data.optString("height");
                    bean.sex = data.optString("sex");
                    bean.cityId = data.optString("cityId");
                    bean.weight = data.optString("weight");
                    bean.stepLen = data.optString("steplen");
                    bean.signature = data.optString("signature");
                    bean.birthday = data.optString("birthday");
                    bean.email = data.getString("email");

                    Settings.bracelet().putString("key_last_login_head", bean.photoId);
                    //用户展示的手环列表
                    if (!data.isNull("list")) {
                        List<DeviceSortBean> tempSortList = gson.fromJson(data.getString("list"), new
                                TypeToken<List<DeviceSortBean>>() {
                                }.getType());
                        if (tempSortList != null && tempSortList.size() > 0) {
                            bean.deviceSortList.addAll(tempSortList);
                            Settings.bracelet().putObject("key bracelet_device_list",
                                    tempSortList);
                        }
                    }
                    //用户绑定的所有手环设备列表
                    List<DeviceBean> deviceList = parserDeviceList(gson, data.optString
                            ("deviceList"), bean);

                    if (deviceList != null)
                        bean.deviceList.addAll(deviceList);
                    //用户的兴趣列表
                    String interestStr = data.optString("interestList");
                    // interestList arrives as a JSON array encoded in a string and is parsed with
                    // Gson.
                    if (!TextUtils.isEmpty(interestStr)) {
                        List<String> interestList = gson.fromJson(interestStr, new TypeToken<List<String>>() {
                        }.getType());
                        if (interestList != null)
                            bean.interestList.addAll(interestList);
                    }
                    // Only the first oauth entry is read. Its "thirdPartyDetail" is itself a JSON
                    // string and is parsed a second time.
                    if (!data.isNull("userOauthList")) {
                        String oauthArrayStr = data.optString("userOauthList");
                        if (!TextUtils.isEmpty(oauthArrayStr)) {
                            JSONArray array = new JSONArray(oauthArrayStr);
                            if (array.length() > 0) {
                                JSONObject oauthObject = (JSONObject) array.get(0);
                                String oauthObjectStr = oauthObject.optString("thirdPartyDetail");
                                if (!TextUtils.isEmpty(oauthObjectStr)) {
                                    oauthObject = new JSONObject(oauthObjectStr);
                                    bean.oauthName = oauthObject.optString("oauthName");
                                    bean.nicknameWx = oauthObject.optString("nickname");
                                    bean.oauthId = oauthObject.optString("openid");
                                    DebugLogger.i(TAG, "bean.oauthName:" + bean.oauthName);
                                    DebugLogger.i(TAG, "bean.nicknameWx:" + bean.nicknameWx);
                                }
                            }
                        }
                    }

                }
                // The bean is stored in memory, in the temporary user cache and in settings, and
                // auto login is turned on before the bond check runs.
                UserBean.getInstance().init(bean);
                UserTempData.cacheUserBean(getApplicationContext(), bean);
                Settings.bracelet().putObject("key_last_login_lin_info",
                        UserBean.getInstance());
                SPUtils.setBooleanValue(getApplicationContext(), "auto_login", true);
                checkDeviceIsBond(bean);
                String lastCheckUpgradeTime = Settings.bracelet().getString(
                        "key_last_check_upgrade", "");
                String currentTime = DateUtils.getSystemDataATime();
                // The upgrade check runs whenever the stored "key_last_check_upgrade" value
                // differs from the current DateUtils value. This method never writes that key
                // itself.
                if (!currentTime.equals(lastCheckUpgradeTime)) {
                    //检测升级逻辑
                    AppUpdater updater = AppUpdater.getAppUpdater();
                    updater.checkUpGrade(ActivityCollector.getActivity(), false);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for an empty string. For the first device whose androidonlymark equals the last
     * connected MAC, it stores that device's wxqrcode. The bean argument is not read.
     */
    private List<DeviceBean> parserDeviceList(Gson gson, String deviceListStr, UserDetailBean
            bean) {
        List<DeviceBean> deviceList = null;
        if (!TextUtils.isEmpty(deviceListStr)) {
            deviceList = gson.fromJson(deviceListStr, new TypeToken<List<DeviceBean>>() {
            }.getType());
            if (deviceList != null && deviceList.size() > 0) {
                String currentMac = Settings.bracelet().getString("key_latst_connected_mac",
                        "");
                if (!TextUtils.isEmpty(currentMac)) {
                    for (DeviceBean db : deviceList) {
                        if (currentMac.equals(db.androidonlymark)) {
                            Settings.bracelet().putString("key_wechat_sports", db
                                    .wxqrcode);
                            break;
                        }
                    }
                }

            }
        }
        return deviceList;
    }

    /**
     * 检测是否当前手环已经绑定
     */
    private void checkDeviceIsBond(UserDetailBean bean) {
        String name = Settings.bracelet().getString("key_latst_connected_name", "");
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (Settings.bracelet().getBoolean(mac, true)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }

        List<DeviceSortBean> splist = bean.deviceSortList;

        if (splist == null || splist.size() == 0) {
            splist = (List<DeviceSortBean>) Settings.bracelet().getObject(
                    "key bracelet_device_list");
        }

        String code = null;
        if (splist != null) {
            // The label lets the inner loop stop both loops on the first name match, so the first
            // matching model wins.
            outerloop:
            for (DeviceSortBean sb : splist) {
                if (sb.list == null) {
                    continue;
                }
                for (DeviceModelBean db : sb.list) {
                    if (name.equals(db.bloothname)) {
                        code = db.code;
                        break outerloop;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(code) && ContextUtil.isNetworkAvailable(getApplicationContext())) {
            Settings.bracelet().putString("key_bracelet_code", code);
            NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, mac, name,
                    code, new RequestCallback() {
                        public void onFail(ServerError error) {

                        }

                        public void onSuccess(final Object o) {
                            DebugLogger.d(TAG, "rquesteBindHttp o=" + o);

                            if (o instanceof String) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) o);
                                    String retCode = jsonObject.optString("retCode");
                                    String message = jsonObject.optString("message");
                                    // On success, the returned devices are appended to the user's
                                    // existing device list in memory. Nothing is saved to settings
                                    // here.
                                    if ("0".equals(retCode)) {
                                        String data = jsonObject.optString("data");
                                        if (!TextUtils.isEmpty(data)) {
                                            Gson gson = new Gson();
                                            List<DeviceBean> deviceList = gson.fromJson(data, new
                                                    TypeToken<List<DeviceBean>>() {
                                                    }.getType());
                                            UserBean.getInstance().deviceList.addAll(deviceList);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Drops the bracelet link when the framework calls onTerminate.
        BraceletManager.getManager().disconnect();
    }
}
