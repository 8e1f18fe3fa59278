/*
 * Checks a server for a newer app version, asks the user whether to upgrade, downloads the package
 * with a progress notification and hands it to the system installer. checkUpGrade posts the
 * installed-version list and parses the reply, and UpgradeApk shows the choice dialog.
 * downloadAPPup either opens a non-package link in a browser or downloads the file. Download
 * progress, completion and failure are funnelled through mHandler onto the main thread, where the
 * notification is updated and checkIsAndroidO starts installation. On Android O and later, the
 * hosting activity must forward onRequestPermissionsResult and onActivityResult here so that
 * installation can resume after the user grants the unknown-sources permission.
 */
package com.lanvano.health.android3.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.lanvano.health.android3.App;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.activity.LoginActivity;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.CurtVersionListBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.LogUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance keeps per-check state (activity, path, isClicked, isStart), so a new
 * checkUpGrade call overwrites whatever an earlier check stored.
 */
public class AppUpdater {

    private final String TAG = AppUpdater.class.getName();
    /**
     * Last progress percentage reported; it is reset to 0 at each check and compared in
     * onDonwLoading so repeated percentages are not re-posted.
     */
    private int curIndex = 0;

    /**
     * Bound to the main looper, so every case below runs on the UI thread regardless of which
     * thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // FLAG_ACTIVITY_NEW_TASK is required because the view intent is started from the
                // application context rather than an activity.
                case FOWORD_BROASE:
                    Uri uri = Uri.parse((String) msg.obj);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getAPP().startActivity(intent);
                    break;
                // The notification reuses INSTALL_PACKAGES_REQUESTCODE as its id, so every notify
                // and cancel here targets the same single entry.
                case LOAD_IMI:
                    curIndex = msg.arg1;
                    // At 100% the bar is switched to indeterminate, posted and then cancelled
                    // straight away, so no finished progress entry stays visible.
                    if (100 == msg.arg1) {
                        mNotification = mBuilder.setProgress(100, msg.arg1, true).setContentText(msg.arg1 + "%").setDefaults(NotificationCompat.DEFAULT_LIGHTS).build();
                        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                        mNotificationManager.notify(INSTALL_PACKAGES_REQUESTCODE, mNotification);
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);
                        return;
                    }
                    mNotification = mBuilder.setProgress(100, msg.arg1, false).setContentText(msg.arg1 + "%").setDefaults(NotificationCompat.DEFAULT_LIGHTS).build();
                    mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                    mNotificationManager.notify(INSTALL_PACKAGES_REQUESTCODE, mNotification);
                    break;
                // Stores the downloaded file path in the field before checking install permission,
                // because the permission and settings callbacks later install from that field.
                case LOAD_OK:
                    String path = (String) msg.obj;
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);
                    }
                    AppUpdater.this.path = path;
                    checkIsAndroidO(activity, path);
                    break;
                case LOAD_FAIL:
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);
                    }
                    break;
            }
        }
    };
    /**
     * Message codes for mHandler: progress, success, failure and open-in-browser.
     */
    private static final int LOAD_IMI = 0;
    private static final int LOAD_OK = 2;
    private static final int LOAD_FAIL = 3;
    private static final int FOWORD_BROASE = 4;

    /**
     * Set true when the server reports an update with flag 0 and false when it returns an empty
     * list; any other reply leaves it unchanged.
     */
    public static boolean isNeedUpdate = false;
    private static AppUpdater mAppUpdater;
    private static Object mLock = new Object();
    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Server version formatted with dots, for example "123" becomes "1.2.3".
     */
    public String newVersion;
    /**
     * 1 means a forced upgrade: the dialog defaults to the forced message and declining logs the
     * user out.
     */
    public int isforced;
    private boolean isClicked;
    private Activity activity;
    /**
     * Both request codes equal 666, so the permission result and the activity result are told
     * apart only by which callback receives them.
     */
    public static final int GET_UNKNOWN_APP_SOURCES = 666;
    public static final int INSTALL_PACKAGES_REQUESTCODE = 666;
    private String path;
    private AppUpdater() {
    }

    /**
     * Set by checkUpGrade and cleared by the first matching onActivityResult, so returning from
     * the unknown-sources settings re-triggers installation at most once per check.
     */
    private boolean isStart;
    /**
     * Lazily creates the instance under mLock so concurrent first calls still share one object.
     */
    public static AppUpdater getAppUpdater() {
        synchronized (mLock) {
            if (mAppUpdater == null) {
                mAppUpdater = new AppUpdater();
            }
        }

        return mAppUpdater;
    }

    /**
     * isClicked marks a user-triggered check; only then are "up to date" and server error messages
     * shown as toasts.
     */
    public void checkUpGrade(Activity activity, final boolean isClicked) {
        if (activity == null) {
            return;
        }
        isStart = true;
        curIndex = 0;
        this.activity = activity;
        this.isClicked = isClicked;
        // With no network, only a toast is shown, and no request is sent.
        if (!ContextUtil.isNetworkAvailable(App.getContext())) {
            ToastUtils.toastMessage(App.getAPP(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String sn = UserBean.getInstance().sn;
        // Without a device serial number the request is skipped silently apart from a log line.
        if (TextUtils.isEmpty(sn)) {
            LogUtils.i(TAG, "sn is null");
            return;
        }
        params.put("sn", sn);
        final CurtVersionListBean listBean = new CurtVersionListBean(App.getAPP(), null);
        params.put("curtVersionList", listBean.toString());
        params.put("userid", UserBean.getInstance().userid);
        NetWorkManager.getInstance().upGrade(params, new RequestCallback() {
            @Override
            public void onSuccess(Object retObj) {
                if (retObj instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) retObj);
                        // A missing retCode defaults to -1 and is treated like any other error,
                        // showing the server "message" as a toast.
                        int retCode = jsonObject.optInt("retCode", -1);

                        // Records when a successful check happened, whether or not an update is
                        // available.
                        if (0 == retCode) {
                            Settings.bracelet().putString("key_last_check_upgrade", DateUtils.getSystemDataATime());
                            String info = jsonObject.optString("data");
                            LogUtils.i(TAG, "data:" + info);
                            // "data" is itself a JSON array string; only its first element is
                            // inspected.
                            JSONArray jsonArray = new JSONArray(info);
                            if (jsonArray.length() > 0) {
                                JSONObject array = jsonArray.getJSONObject(0);
                                int flag = array.optInt("flag");
                                // flag 0 means an update is offered; its "info" is a further JSON
                                // string holding isforced, packPath, version and versionDesc.
                                if (0 == flag) {
                                    String data = array.optString("info");
                                    JSONObject object = new JSONObject(data);
                                    isforced = object.optInt("isforced", 0);
                                    String packPath = object.optString("packPath");
                                    isNeedUpdate = true;
                                    String versionStr = object.optString("version");
                                    // Versions without dots get one dot between every character,
                                    // so "210" becomes "2.1.0"; dotted or empty values are kept as
                                    // they are.
                                    if (!TextUtils.isEmpty(versionStr) && !versionStr.contains(".")) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(versionStr.substring(0, 1));
                                        for (int i = 1; i < versionStr.length(); i++) {
                                            sb.append(".");
                                            sb.append(versionStr.substring(i, i + 1));
                                        }
                                        newVersion = sb.toString();
                                    } else {
                                        newVersion = versionStr;
                                    }

                                    String versionDesc = object.optString("versionDesc");

                                    UpgradeApk(isforced, packPath, versionDesc);
                                    return;
                                }
                            } else {
                                // 当前是最新的版本号
                                isNeedUpdate = false;
                            }
                            // Reached for an empty list or a first element with non-zero flag,
                            // telling a user-triggered check that no update is offered.
                            toast(App.getAPP().getString(R.string.checkout_up_message));
                        } else {
                            toast(jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures are ignored, so no toast appears even for a user-triggered check.
            @Override
            public void onFail(ServerError retObj) {
            }
        });
    }

    /**
     * uri is the packPath from the server and may be an .apk link or a page to open in a browser.
     */
    private void UpgradeApk(final int isforced, final String uri, String versionDesc) {
        if(TextUtils.isEmpty(versionDesc)){
            if(isforced == 1){
                versionDesc = App.getAPP().getString(R.string.forced_upgrade_message);
            }else {
                versionDesc = App.getAPP().getString(R.string.new_message_version);
            }
        }
        // The dialog is attached to the activity returned by ActivityCollector.getActivity(), not
        // to the activity passed to checkUpGrade.
        Activity activity = ActivityCollector.getActivity();
        String title = App.getAPP().getString(R.string.update_title);
        String content = versionDesc;
        String btnLeft = App.getAPP().getString(R.string.next_todo);
        String btnRight = App.getAPP().getString(R.string.update_now);
        DialogUtil.showMsgDialog(activity, title, content, btnLeft, btnRight,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // If the storage check fails, the dialog stays open and nothing is
                        // downloaded.
                        if (ContextUtil.check_WRITE_EXTERNAL_STORAGE(App.getAPP(), 54)) {
                            dialog.dismiss();
                            downloadAPPup(uri);
                        }
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                        // Declining a forced upgrade ends the session instead of just closing the
                        // dialog.
                        if (isforced == 1) {
                            logout();
                        }
                    }
                    @Override
                    public void onPositiveClickEd(Dialog dialog, String content) {

                    }
                });
    }

    /**
     * Prepares mBuilder at 0%, which the LOAD_IMI case then updates; it must run before any
     * progress message arrives.
     */
    private void creadNotfication() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) App.getAPP().getSystemService(App.getAPP().NOTIFICATION_SERVICE);
        }
        // Channels are required from Android O; creating a channel whose id already exists does
        // nothing, so repeated calls are harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "channel_id_1";
            String channelName = "channel_name_1";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The builder uses the same channel id, which is ignored below Android O.
        mBuilder = new NotificationCompat.Builder(App.getAPP(), "channel_id_1");
        mBuilder.setContentTitle(App.getAPP().getResources().getString(R.string.upgralder))
                .setContentText("0%")
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.lanvofen.android.R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(App.getAPP().getResources(), com.lanvofen.android.R.drawable.icon))
                .setProgress(100, 0, false);
    }

    /**
     * the update apk uri ;
     *
     * @param uri the update uri  that server back;
     */
    private void downloadAPPup(final String uri) {
        // An empty link only logs and stops, so the dialog has already closed with nothing visible
        // happening.
        if (TextUtils.isEmpty(uri)) {
            LogUtils.i(TAG, "uri is null");
            return;
        }
        // Only the exact suffixes ".apk" and ".APK" are downloaded; anything else, including
        // ".Apk", is opened in a browser.
        if (!uri.endsWith(".apk")&&!uri.endsWith(".APK")) {
            mHandler.obtainMessage(FOWORD_BROASE, uri).sendToTarget();
            return;
        }
        ToastUtils.showShort(App.getAPP(), R.string.downloading);
        creadNotfication();
        LogUtils.i(TAG, "downloadAPP Uri:" + uri);

        // Each listener method posts to mHandler instead of touching the notification directly.
        DownladManager.getInstance(App.getAPP()).downloadFile(uri, new DownladManager.FileCacheManagerDownLoadListener() {
            @Override
            public void onDownLoadSucceed(String filePath) {
                Message msg = new Message();
                msg.what = LOAD_OK;
                msg.obj = filePath;
                // Success is delivered after a 3000 ms delay, then LOAD_OK cancels the
                // notification and starts installation.
                mHandler.sendMessageDelayed(msg, 3000);
            }

            @Override
            public void onDownLoadFailure() {
                mHandler.sendEmptyMessage(LOAD_FAIL);
            }

            @Override
            public void onDonwLoading(int curPosition) {

                // Skips a percentage equal to the last one sent, so each value produces at most
                // one notification update in a row.
                if (curPosition == curIndex) {
                    return;
                }
                curIndex = curPosition;
                Message msg = new Message();
                msg.what = LOAD_IMI;
                msg.arg1 = curPosition;
                mHandler.sendMessage(msg);

            }
        });

    }


    /**
     * when a forced update is declined, go to logout;
     */
    protected void logout() {
        // Clears auto-login and the user session, logs out the IoT client if one exists, opens the
        // login screen in a new task, then closes tracked activities and broadcasts a finish-all
        // action for any others.
        SPUtils.setBooleanValue(App.getAPP(), "auto_login", false);
        UserBean.getInstance().destory();
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        App.getAPP().startActivity(new Intent(App.getAPP(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityCollector.finishAll();
        App.getAPP().sendBroadcast(new Intent("ferace_action_finish_all_activity"));
    }

    /**
     * Toasts only for user-triggered checks, so automatic checks stay silent.
     */
    private void toast(String msg) {
        if (isClicked) {
            ToastUtils.showShort(App.getAPP(), msg);
        }
    }

    /**
     * From Android O, installing needs the unknown-sources permission; without it, a permission
     * request is made whose answer arrives in onRequestPermissionsResult.
     */
    private void checkIsAndroidO(Activity activity,String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The parameter activity is used here, while the settings screen later is launched
            // from the field activity.
            boolean b = activity.getPackageManager().canRequestPackageInstalls();
            if (b) {
                ContextUtil.installAPP(App.getAPP(), path);
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            ContextUtil.installAPP(App.getAPP(), path);
        }
    }
    /**
     * Must be called by the hosting activity; on denial, the system unknown-sources settings
     * screen is opened instead.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // An empty grantResults array, as when the request is cancelled, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //8.0和8.0以上点击安装需要注意开启允许未知来源
                ContextUtil.installAPP(App.getAPP(), path);
            } else {
                // The result returns through onActivityResult with GET_UNKNOWN_APP_SOURCES.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                activity.startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }
    /**
     * resultCode is ignored; installation is re-checked with canRequestPackageInstalls, which may
     * request the permission again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_UNKNOWN_APP_SOURCES && isStart) {
            isStart = false;
            checkIsAndroidO(activity, path);
        }
    }
}
