/*
 * Foreground service that keeps the app's network session alive and follows its login state. On
 * creation it registers a broadcast receiver for HoinIOT connection actions, starts auto-login and
 * shows an ongoing notification. The receiver retries login on check-in, stores the serial number
 * from access broadcasts, fetches user details after login and keeps the static isLogSucc flag
 * that other classes read through getLoginState. As a ResultListener it receives pushed messages;
 * an OfflineMsg logs the session out and is rebroadcast as ferace_action_offline with its text.
 */
package com.lanvano.health.android3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.App;
import com.lanvano.health.android3.activity.RegisterOrForgetActivity;
import com.lanvano.health.android3.activity.RepeaterActivity;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.protocol.msg.OfflineMsg;
import com.lanvofen.android.R;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;

import java.util.List;

public class MainService extends Service  implements ResultListener{
    private static final String TAG = "FeraceService";
    private Context mContext;
    private boolean isCheckInSuccess = false;
    /**
     * Static so the login state outlives this instance and can be read or set without a reference
     * to the service.
     */
    static boolean isLogSucc = false;
    private static final int NOTIFICATION_ID = 1;

    private String mSn;
    private NotificationManager mNotificationManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Created on the thread that creates the service; a message with what 1 opens
     * RegisterOrForgetActivity in mode 3, and FLAG_ACTIVITY_NEW_TASK is needed because the start
     * comes from a service context.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                intent.putExtra("registOrForget", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The receiver is registered before autoLogin is started and before the service goes
        // foreground.
        registerReceivers();
        login();
        startForeground();

    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HoinIOT.ACTION_CHECKIN);
        filter.addAction(HoinIOT.ACTION_ACCESS);
        filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction(HoinIOT.ACTION_LOGOUT);
        filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        filter.addAction("ferace_action_user_info_change");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ferace_action_ble_bond_state_changed");
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HoinIOT.ACTION_CHECKIN)) {

                if (!isCheckInSuccess) { // 还未注册成功时 登陆
                    login();
                }
                // 注册iot推送监听
                App.mHoinIOT.registerDataChangeListener(MainService.this);

            }  else if (action.equals(HoinIOT.ACTION_ACCESS)) {

                String sn = intent.getStringExtra("sn");
                DebugLogger.d(TAG, "----action:" + action);
                DebugLogger.d(TAG, "----sn:" + sn);
                // An access broadcast without an sn leaves the previously stored value unchanged.
                if (TextUtils.isEmpty(sn)) {
                    return;
                }
                mSn = sn;
                UserBean.getInstance().sn = sn;

            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) {
                // A successful login only requests user details; isLogSucc becomes true later,
                // when ferace_action_user_info_change arrives.
                App.getAPP().getUserDetailInfo();

            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                isLogSucc = false;
            } else if (action.equals("ferace_action_user_info_change")) {
                isLogSucc = true;
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

            }
        }
    };

    public static boolean getLoginState() {
        return isLogSucc;
    }

    public static void setLoginState(boolean isLog) {
        isLogSucc = isLog;
    }

    private void startForeground() {
        NotificationCompat.Builder builder = CreateAppNotification();// 设置notification各种属性
        Notification notification = builder.build();
        // Plain assignment replaces every flag set by the builder with FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);

    }

    private NotificationCompat.Builder CreateAppNotification() {


        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        Intent activityIntent = new Intent(this, RepeaterActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent  mTaskActionPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder=null;
        /* Android8.0以上要加NotificationChannel */
        String channelId = "channel_id_1";
        // Channels exist only from Android 8.0; creating one whose id already exists does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name_1";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The channel id is passed on all versions; versions before 8.0 do not use it.
        builder = new NotificationCompat.Builder(getApplicationContext(), channelId);


        builder.setContentTitle(getResources().getString(com.lanvano.health.android3.R.string.app_name))
                .setContentText(getResources().getString(com.lanvano.health.android3.R.string.application_state))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(App.getAPP().getResources(),
                        R.drawable.icon))
                .setContentIntent(mTaskActionPendingIntent);

        return builder;
    }

    // 一入口登陆
    private void login() {
        App.mHoinIOT.autoLogin();
    }

    @Override
    public void onResultSuccess(List<ReciveMsg> list) {

        if (list != null && !list.isEmpty()) {
            for (ReciveMsg reciveMsg : list) {

                if (reciveMsg == null) {
                    continue;
                }

                // On an offline notice the session is logged out first, then the notice text is
                // broadcast so the UI can react.
                if (reciveMsg instanceof OfflineMsg) { // 掉线消息
                    if (App.mHoinIOT != null) {
                        App.mHoinIOT.logout();
                    }
                    OfflineMsg offlineMsg = (OfflineMsg) reciveMsg;
                    Intent intent = new Intent("ferace_action_offline");
                    intent.putExtra("content", offlineMsg.content);
                    mContext.sendBroadcast(intent);

                }

            }

        } else {
            DebugLogger.e(TAG, "data is Empty!!!");
        }
    }

    @Override
    public void onResultFeilad(String failMsg) {

    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

}
