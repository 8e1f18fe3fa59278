/*
 * Runs the home dashboard for a Bluetooth wristband: it connects through BraceletManager, takes
 * the band's readings through named callbacks and EventBus events, stores them with LitePal,
 * queues the new ones on DataUploader and shows today's latest values. onCreate wires the views,
 * registers the callbacks, starts auto-connect, asks for permissions, draws the connection state
 * and registers broadcast receivers before handling the privacy policy and the profile. Binding
 * runs as a chain: a connect event, an optional system pairing, then a bind command re-sent every
 * 15 seconds until the band reports it is bonded, and finally a bind-success event that pushes
 * settings and starts a sync. onResume redraws from the database and requests a full sync, and
 * onPause closes it through the shared mSyncMode. The saved MAC in Settings decides whether the
 * app reconnects or offers to bind a device.
 */
package com.lanvano.health.android3.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SportResultState;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.BloodORowItem;
import com.lanvano.health.android3.database.BloodPRowItem;
import com.lanvano.health.android3.database.ClockRowItem;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.database.SportsResultItem;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.event.EvenActingMessag;
import com.lanvano.health.android3.event.EventMessageType;
import com.lanvano.health.android3.notice.CallService;
import com.lanvano.health.android3.notice.NotificationService;
import com.lanvano.health.android3.notice.SMSService;
import com.lanvano.health.android3.protocol.WristbandProtocol;
import com.lanvano.health.android3.protocol.model.BloodOxygenModel;
import com.lanvano.health.android3.protocol.model.BloodPressureModel;
import com.lanvano.health.android3.protocol.model.HeartRateModel;
import com.lanvano.health.android3.protocol.model.SleepModel;
import com.lanvano.health.android3.protocol.model.SportsResultModel;
import com.lanvano.health.android3.protocol.model.StepModel;
import com.lanvano.health.android3.service.DataUploader;
import com.lanvano.health.android3.service.MainService;
import com.lanvano.health.android3.update.AppUpdater;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.Constant;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.TimeUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.CircleProgressBar;
import com.lanvano.health.android3.view.HomeItemView;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 主界面
 **/

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the privacy-policy screen; onActivityResult matches it to go on to the
     * profile check and notification access.
     */
    private final int REQUEST_PRIVACY_POLICY = 110;
    /**
     * Home tiles: hvBattery doubles as the device tile, showing the connection state, the device
     * name and the last sync time.
     */
    private HomeItemView hvBattery, hvSleep, hvHeartrate, hvClock, hvBloodP, hvBloodO;
    private TextView tvStep, tvDistance, tvCalorie, tvTarget, tvBattery;
    private CircleProgressBar stepProgress;
    private ImageView btnRun;
    private View btnShare;
    /**
     * Set the first time the profile screen is opened, so completeMaterial starts it at most once
     * per activity instance.
     */
    private boolean isCompleteMaterial;

    /**
     * Static, so the last reported level outlives a recreated activity; initConnectStatus shows it
     * again when the band is already connected and the value is above 0.
     */
    private static int battery = 0;

    /**
     * Handler message that re-sends the bind command while the band is connected but not yet
     * bonded; sendBindCmd schedules it every 15 seconds.
     */
    private final int MSG_BIND_DEVICE = 1;
    /**
     * Only ever removed, in onRefreshMessageEvent; handleMessage does nothing for it.
     */
    private final int MSG_REFRESH_TIMEOUT = 2;
    /**
     * Runs on the main thread's looper, so each branch may touch the views directly.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0: connecting timed out
            if (msg.what == 0) {
                // Message 0 is posted two minutes after "connecting" is shown; if no link exists
                // by then, the tile drops to "disconnected", unless the activity is closing.
                if (!BraceletManager.getManager().isConnected() && !isFinishing()) {
                    hvBattery.setValue(getResources().getString(R.string.disconnected));
                }
            } else if (msg.what == MSG_BIND_DEVICE) {
                // Together with sendBindCmd this forms a retry loop: each send re-arms the
                // message, so the bind command repeats every 15 seconds until isBonded turns true
                // or the link drops.
                if (BraceletManager.getManager().isConnected() && !BraceletManager.getManager().isBonded()) {
                    sendBindCmd();
                }
            } else if (msg.what == MSG_REFRESH_TIMEOUT) {

            }
        }
    };

    /**
     * Last sports result queued for upload; onSportsResultReceiver compares start times against it
     * so a result received twice is uploaded once.
     */
    private SportsReult lastSportsResult;
    /**
     * Today's step count as last drawn, kept so onTargetReceived can redraw the ring against a new
     * target without reading the database again.
     */
    private int curStep;
    /**
     * HH:mm of the last finished sync, passed to the device settings page as "sync_time".
     */
    private String syncTimes;
    /**
     * Last mode sent to syncData; syncBraceletData reads it to decide whether a CLOSE request is
     * needed.
     */
    private SyncDataMode mSyncMode;
    /**
     * Parses the band's day strings (year-month-day) for the calendar fields and for getDate; it
     * is shared by all the data handlers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Broadcast action fired by the alarm that startAlarm sets for the next clock of the day.
     */
    private final String ACTION_CLOCK_CLEAN = "com.android.lanvofen.action.CLOCK_CLEAN";

    /**
     * Read once in onCreate; startNoticeServices only asks for notification access when it is
     * true.
     */
    private boolean isAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls, and BraceletManager must be
        // initialised before bindService registers callbacks on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarHeight();
        BraceletManager.init(getApplicationContext());
        EventBus.getDefault().register(this);
        hvBattery = findViewById(R.id.battery_hv);
        hvSleep = findViewById(R.id.sleep_hv);
        hvHeartrate = findViewById(R.id.heartrate_hv);
        hvClock = findViewById(R.id.clock_hv);
        hvBloodP = findViewById(R.id.blood_p_hv);
        hvBloodO = findViewById(R.id.blood_o_hv);
        tvStep = findViewById(R.id.step_tv);
        tvDistance = findViewById(R.id.distance_tv);
        tvCalorie = findViewById(R.id.calorie_tv);
        btnShare = findViewById(R.id.iv_share);
        btnShare.setOnClickListener(this);
        stepProgress = findViewById(R.id.step_progress);
        tvTarget = findViewById(R.id.target_tv);
        btnRun = findViewById(R.id.run_btn);
        btnRun.setOnClickListener(this);
        tvBattery = findViewById(R.id.battery_tv);

        // Order matters: the callbacks and auto-connect come first, so initConnectStatus can
        // already see a connection that is in progress and the receiver catches the Bluetooth
        // state changes that follow.
        bindService();
        requstPermissions();
        initConnectStatus();
        registerRecever();

        // Until the policy is accepted, the profile check waits for the policy screen's result in
        // onActivityResult.
        isAgree = Settings.bracelet().getBoolean("key_privacy_policy", false);
        if (!isAgree)
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), REQUEST_PRIVACY_POLICY);
        else
            completeMaterial();
    }

    /**
     * 完善资料
     */
    private void completeMaterial() {
        // Opens the profile screen only for a logged-in user whose birthday is empty, since the
        // age sent to the band in syncPerson is worked out from it.
        if (MainService.getLoginState() && !isCompleteMaterial && TextUtils.isEmpty(UserBean.getInstance().birthday)) {
            isCompleteMaterial = true;
            startActivity(new Intent(this, CompleteMaterialActivity.class));
        }
    }


    private void updateUI() {
        // Today's date string in the same format the rows store, so each query below matches only
        // today's records.
        String today = DateUtils.getSystemDataATime();
        // find step data
        List<SportsRowItem> sportsList = DataSupport.order("timestamps desc").where("date=?", today).find(SportsRowItem.class);
        if (sportsList != null && sportsList.size() > 0) {
            initStep(sportsList.get(0));
        } else {
            initStep(null);
        }

        List<HeartrateRowItem> list = DataSupport.order("timestamps desc").where("date=?", today).find(HeartrateRowItem.class);
        if (list != null && list.size() > 0) {
            initHeartRate(list.get(0));
        } else {
            initHeartRate(null);
        }

        // Sleep and the clock run their own queries, so the same helpers can be reused after new
        // data arrives.
        initSleep();

        // blood P show latest
        List<BloodPRowItem> bloodPList = DataSupport.order("timestamps desc").where("date=?", today).find(BloodPRowItem.class);
        if (bloodPList != null && bloodPList.size() > 0) {
            // Shows the latest reading as high-low, e.g. a high of 120 and a low of 80 become
            // "120-80 mmHg".
            hvBloodP.setValue(String.format("%d-%d mmHg", bloodPList.get(0).getHigh(), bloodPList.get(0).getLow()));
        } else {
            hvBloodP.setValue("--");
        }
        // clock show latest
        initClock();
    }


    private void uploadData(){
        // Upload starts only when the network is up, a bracelet serial number is known and the IoT
        // client reports it is connected; otherwise the queued models wait for a later onResume.
        if(ContextUtil.isNetworkAvailable(getApplicationContext())
                && !TextUtils.isEmpty(WristbandProtocol.getBraceletSN())
                && HoinIOT.getInstance(getApplicationContext()).isConnect()){
            DataUploader.getInstance(App.getContext()).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(EvenActingMessag even) {
        myHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        if (even.getType() == EventMessageType.REFRESH_FINISH) {

            //上次更新时间
            Settings.bracelet().putLong("key_last_upload_timemillis", System.currentTimeMillis());
        }
    }

    private void initConnectStatus() {
        // The battery label stays hidden until onBatteryReceived fills it in.
        tvBattery.setVisibility(View.INVISIBLE);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String addresss = Settings.bracelet().getString("key_latst_connected_mac", "");
        // Clears any earlier two-minute timeout before a new state is drawn, so an old timer
        // cannot overwrite a newer state.
        myHandler.removeMessages(0);
        if (BraceletManager.getManager().isConnected()) {
            hvBattery.setValue(getResources().getString(R.string.connected));
            if (battery > 0) {
                // The mode argument does not change the display; only the percent is used, so this
                // just redraws the level kept in the static field.
                onBatteryReceived(BatteryMode.CHARGING, battery);
            }
            // The blood-oxygen tile is shown only when the band's function table says it supports
            // the measurement.
            if (!isAvailableBloodOxygen()) {
                hvBloodO.setVisibility(View.INVISIBLE);
            } else {
                hvBloodO.setVisibility(View.VISIBLE);
            }
        } else {
            // With no saved MAC there is nothing to reconnect to, so the tile invites binding and
            // the method returns before the stored name is written.
            if (TextUtils.isEmpty(addresss)) {
                hvBattery.setName(getString(R.string.device));
                hvBattery.setValue(getResources().getString(R.string.click_bind_device));
                hvBattery.setDetail(getResources().getString(R.string.click_bind_device));
                return;
            } else {
                // With Bluetooth off or missing, a reconnect cannot happen; with it on,
                // "connecting" is shown and message 0 is armed to fall back to "disconnected"
                // after two minutes.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    hvBattery.setValue(getResources().getString(R.string.disconnected));
                } else {
                    hvBattery.setValue(getResources().getString(R.string.connecting1));
                    myHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
                }
            }
        }
        // Falls back to the generic device label when no name has been saved.
        String name = Settings.bracelet().getString("key_latst_connected_name", "");
        hvBattery.setName(TextUtils.isEmpty(name) ? getString(R.string.device) : name);

    }

    /**
     * CallService and SMSService always start; notification access is only asked for once the
     * privacy policy is accepted.
     */
    private void startNoticeServices() {
        startService(new Intent(this, CallService.class));
        startService(new Intent(this, SMSService.class));
        if (isAgree)
            checkNotification();
    }

    private void stopNoticeServices() {
        stopService(new Intent(this, CallService.class));
        stopService(new Intent(this, SMSService.class));
    }

    /**
     * When access is not granted, the system settings screen is opened; when it is granted, the
     * collector is made sure to be running.
     */
    private void checkNotification() {
        if (!NotificationService.isEnabled(this)) {
            NotificationService.openNotificationAccess(this);
        } else {
            NotificationService.ensureCollectorRunning(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the database before the sync, so stored values show at once while the band
        // sends fresh ones.
        updateUI();
        syncBraceletData(SyncDataMode.ALL);
        // Called on each resume, so the notification collector is running again after the user
        // returns to the app.
        NotificationService.ensureCollectorRunning(getApplicationContext());
        uploadData();
    }

    private void initClock() {
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so week below is 0 for Sunday and 1
        // to 6 for Monday to Saturday.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;
        DebugLogger.d(TAG, "week=" + week + ",HOUR:" + hour + "," + minute);
        ClockRowItem clock = null;
        // Takes the first enabled clock, in the order the table returns rows, that repeats today
        // and is strictly later than now; at 08:30 (510 minutes) a 09:00 clock (540) qualifies,
        // while one set to 08:30 does not.
        List<ClockRowItem> clocks = DataSupport.findAll(ClockRowItem.class);
        if (clocks != null && clocks.size() > 0) {
            for (int i = 0; i < clocks.size(); i++) {
                // to get latest clock
                ClockRowItem clockRowItem = clocks.get(i);
                if (clockRowItem.getOpened() == SwithMode.ON.ordinal()
                        && compareWeek((byte) clockRowItem.getRepeat(), week)
                        && ((clockRowItem.getHour() * 60 + clockRowItem.getMinute()) > (hour * 60 + minute))) {
                    clock = clockRowItem;
                    break;
                }
            }
        }
        if (clock != null) {
            showClock(clock);
        } else {
            // With no qualifying clock, no alarm is set and the tile says there is no alarm today.
            hvClock.setValue(getString(R.string.today_no_alarm));
        }
    }

    /**
     * Splits the byte into eight flags, least significant bit first; 0x41 gives bit[0] = 1 and
     * bit[6] = 1 with the rest 0.
     */
    private byte[] getBit(byte DayID) {
        byte[] bit = new byte[8];
        for (int n = 0; n < 8; n++) {
            bit[n] = (byte) ((DayID >> n) & 0x01);
        }
        return bit;
    }

    /**
     * Maps the day index onto the repeat bits with Monday as bit 0 and Sunday as bit 6: who 0
     * (Sunday) checks bit 6 and who 3 (Wednesday) checks bit 2, so repeat 0x41 matches Monday and
     * Sunday only.
     */
    private boolean compareWeek(byte value, int who) {
        byte[] bits = getBit(value);
        int _index = 0;
        if (who == 0) {
            _index = 6;
        } else {
            _index = who - 1;
        }
        // The index is at most 6, so bit 7 of the repeat byte is never checked.
        if (_index < bits.length) {
            if (bits[_index] == 1) {
                return true;
            }
        }
        return false;
    }

    private void showClock(ClockRowItem clock) {
        // Formats with two-digit padding, e.g. hour 7 and minute 5 give "07:05" followed by the
        // alarm label.
        hvClock.setValue(String.format("%02d:%02d %s", clock.getHour(), clock.getMinute(), getString(R.string.alarm)));
        startAlarm(clock);
    }

    private final int REQUEST_CODE_PRERMISSION = 1;
    /**
     * Checked as one set: if any entry is missing, the whole array is requested again.
     */
    private String[] authComArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            // Returns false at the first permission not granted, so the request is made even when
            // only one is missing.
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * android 6.0 运行时权限
     */
    private void requstPermissions() {
        // Before Android 6.0 install-time grants apply, so the notice services start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            if (!hasCompletePhoneAuth()) {
                // 如果没有授予该权限，就去提示用户请求
                requestPermissions(authComArr, REQUEST_CODE_PRERMISSION);
            } else {
                startNoticeServices();
            }
        } else {
            startNoticeServices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The notice services start whatever the user chose; only a granted READ_PHONE_STATE also
        // triggers the device-id login and the analytics setup.
        if (requestCode == REQUEST_CODE_PRERMISSION) {
            //电话服务
            startNoticeServices();
            // 初始化
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        App.mHoinIOT.loginByDeviceId();
                        //友盟统计
                        App.initUMConfigure(getApplicationContext());
                        CommCenterLog.e(TAG, "PERMISSION_GRANTED READ_PHONE_STATE");
                    }
                }
            }
        } else if (requestCode == 666) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The updater's result is routed the same way as in onRequestPermissionsResult.
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_PRIVACY_POLICY) {
            //完善个人资料
            completeMaterial();
            // Asks for notification access here directly, because isAgree was read in onCreate
            // before the policy screen ran.
            checkNotification();
        }
    }

    private void startAlarm(ClockRowItem clock) {
        // Uses request code 0 with FLAG_CANCEL_CURRENT, so each call replaces the alarm set before
        // it and only one clock alarm is pending at a time.
        AlarmManager mAlarmManager = ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        Intent rebootIntent = new Intent(ACTION_CLOCK_CLEAN);
        PendingIntent mRebootIntent = PendingIntent.getBroadcast(mContext, 0, rebootIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Keeps today's date and sets only the hour and minute, so the alarm targets the clock
        // chosen in initClock for later today.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.HOUR_OF_DAY, clock.getHour());
        rightNow.set(Calendar.MINUTE, clock.getMinute());

        long millis = rightNow.getTimeInMillis();
        // 设置定时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, mRebootIntent);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, mRebootIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends CLOSE only when the last request was a full sync, as syncBraceletData decides.
        syncBraceletData(SyncDataMode.CLOSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors bindService by removing every callback, so the manager stops calling into this
        // destroyed activity.
        unbindService();
        stopNoticeServices();
        EventBus.getDefault().unregister(this);
    }

    private void bindService() {
        addCallabcks();
        startAutoConnect();
    }

    private void startAutoConnect() {
        // Nothing is saved before the first bind, so there is nothing to connect to yet.
        String address = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(address)) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, connecting waits until the receiver sees STATE_ON and calls this
        // again.
        if (!adapter.isEnabled()) {
            return;
        }
        BluetoothDevice device = null;
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        // Uses the system's bonded device object when one has the saved address, otherwise hands
        // the manager the address string.
        for (BluetoothDevice tmp : bondedDevices) {
            if (address.equals(tmp.getAddress())) {
                device = tmp;
                break;
            }
        }
        if (device != null) {
            BraceletManager.getManager().connect(device);
        } else {
            BraceletManager.getManager().connect(address);
        }
    }

    private void unbindService() {
        removeCallbacks();
    }

    /**
     * Each name matches a public method of this class below; removeCallbacks must list the same
     * names to undo every registration.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onSportsDataReceived", this);
        BraceletManager.getManager().addCallback("onSleepDataReceived", this);
        BraceletManager.getManager().addCallback("onHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().addCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().addCallback("onBatteryReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().addCallback("onSportsStateChangeReceive", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onSportsDataReceived", this);
        BraceletManager.getManager().removeCallback("onSleepDataReceived", this);
        BraceletManager.getManager().removeCallback("onHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().removeCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().removeCallback("onBatteryReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().removeCallback("onSportsStateChangeReceive", this);
    }

    @Override
    public void onClick(View v) {
        DebugLogger.d(TAG, "Device connect status isConnected=" + BraceletManager.getManager().isConnected() + "  isBond=" + BraceletManager.getManager().isBonded());
        int id = v.getId();
        if (id == R.id.iv_share) {

        } else if (id == R.id.battery_hv) {
            //蓝牙是否打开
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Only turns Bluetooth on and stops; the receiver then refreshes the tile and
                // reconnects once the adapter reports STATE_ON.
                BluetoothAdapter.getDefaultAdapter().enable();
                return;
            }
            //状态无连接到进行连接
            String address = Settings.bracelet().getString("key_latst_connected_mac", "");
            // Binding opens only when no device was ever saved and none is connected; otherwise
            // the settings page gets the last sync time.
            if (TextUtils.isEmpty(address) && !BraceletManager.getManager().isConnected()) {
                startActivity(new Intent(this, BindDeviceActivity.class));
            } else {
                // launch device setting page
                startActivity(new Intent(MainActivity.this, DeviceSettingsActivity.class)
                        .putExtra("sync_time", syncTimes));
            }
        } else if (id == R.id.head_iv) {
            startActivity(new Intent(this, MyActivity.class));
        } else if (id == R.id.step_ll) {
            startActivity(new Intent(this, StepActivity.class));
        } else if (id == R.id.heartrate_hv) {
            // Asks the band for that one data type before opening the detail page; the mode is
            // kept, so the next onPause sends no CLOSE.
            syncBraceletData(SyncDataMode.HEARTRATE);
            startActivity(new Intent(this, HeartRateActivity.class));
        } else if (id == R.id.blood_p_hv) {
            syncBraceletData(SyncDataMode.BLOODPRESSURE);
            startActivity(new Intent(this, BloodPressureActivity.class));
        } else if (id == R.id.blood_o_hv) {
            startActivity(new Intent(this, BloodOxygenActivity.class));
        } else if (id == R.id.sleep_hv) {
            startActivity(new Intent(this, SleepActivity.class));
        } else if (id == R.id.clock_hv) {
            // Clocks are edited on the band itself, so the page opens only while connected.
            if (BraceletManager.getManager().isConnected())
                startActivity(new Intent(this, ClockActivity.class));
            else {
                ToastUtils.showShort(getApplicationContext(), getString(R.string.disconnected_band));
            }
        } else if (id == R.id.run_btn) {
            if (isBandDevice())
                startActivity(new Intent(this, SportsRecorderActivity2.class));
        }
    }

    private boolean isBandDevice() {
        //判断是否绑定设备
        String address = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (!TextUtils.isEmpty(address)) {
            return true;
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.please_band_device);
            return false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the task behind other apps instead of finishing it, so the callbacks,
            // receivers and EventBus subscription stay active.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initStep(SportsRowItem m) {

        // Falls back to 5000 steps when no target was stored; onTargetReceived overwrites it with
        // the band's value.
        int target = Settings.bracelet().getInt("key_target", 5000);
        stepProgress.setMaxProgress(target);
        tvTarget.setText(String.format("%s %d", getString(R.string.target), target));

        if (m != null) {
            curStep = m.getStep();
            stepProgress.setProgress(curStep);
            tvStep.setText(String.valueOf(curStep));
            tvDistance.setText(ContextUtil.getDistanceValueUnit2(m.getDistance()));

            // Calories are shown as the value divided by 1000, and anything below 1000 is shown as
            // 0kcal.
            if (m.getCalorie() < 1000) {
                tvCalorie.setText("0kcal");
            } else {
                tvCalorie.setText(m.getCalorie() / 1000 + "kcal");
            }
        } else {
            tvDistance.setText(ContextUtil.getDistanceValueUnit2(0));
            tvCalorie.setText("0kcal");
            tvStep.setText("0");
            stepProgress.setProgress(0);
        }
    }

    private void initSleep() {
        String today = DateUtils.getSystemDataATime();
        if (today != null) {
            // Takes the first row for today; onSleepDataReceived keeps one row per date through
            // saveOrUpdate on the date.
            List<SleepRowItem> list = DataSupport.where("date=?", today).find(SleepRowItem.class);
            if (list != null && list.size() > 0) {
                SleepRowItem sleep = list.get(0);
                // Duration is in minutes: 455 gives 455 / 60 = 7 and 455 % 60 = 35, shown as "07
                // hour 35 minute" with the localised labels.
                hvSleep.setValue(String.format("%02d %s %02d %s",
                        sleep.getSleepDuration() / 60, getString(R.string.hour),
                        sleep.getSleepDuration() % 60, getString(R.string.minite)));
            } else {
                hvSleep.setValue("--");
            }
        } else {
            hvSleep.setValue("--");
        }

    }

    private void initHeartRate(HeartrateRowItem m) {
        if (m != null) {
            hvHeartrate.setValue(String.format("%d %s", m.getHeartrate(), getString(R.string.heartrate_unit)));
        } else {
            // With no record the tile shows 0 in the heart-rate unit, not a dash like the other
            // tiles.
            hvHeartrate.setValue(String.format("%d %s", 0, getString(R.string.heartrate_unit)));
        }
    }

    private void showDisConnectedView() {
        // Returns to the home screen unless the binding page is on top or a firmware update is
        // running, so those flows are not interrupted.
        if (!(ActivityCollector.getActivity() instanceof BindDeviceActivity) && !OtaActivity.isDfuMode) {
            ActivityCollector.forwardToHome();
        }
        curStep = 0;

        // Re-reads the real connection state, so it also draws the connected state when called
        // from onDeviceConnected.
        initConnectStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected evt) {
        // A null command sender means there is nothing to bind through, so the event is only
        // logged.
        if (BraceletManager.getManager().getCmdSender() != null) {
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=2 onDeviceConnected !!!!");
            BluetoothDevice mBluetoothDevice = BraceletManager.getManager().getConnectedDevice();
            Set<BluetoothDevice> deviceSet = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            boolean isBond = false;
            if (deviceSet != null) {
                isBond = deviceSet.contains(mBluetoothDevice);
            }
            boolean mNeedPair = Settings.bracelet().getBoolean("key_is_need_pair", false);
            Settings.bracelet().getString("key_latst_connected_name", "");
            // When the saved settings call for pairing and the system has not bonded the device
            // yet, pairing is started first; the receiver's BOND_BONDED branch then sends the bind
            // command.
            if ((mNeedPair == true) && !isBond) {
                mBluetoothDevice.createBond();
            } else {
                sendBindCmd();
            }
            showDisConnectedView();
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }

    private void sendBindCmd() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            //初始化蓝牙指令
            BraceletManager.getManager().getCmdSender().initCommands();
            //绑定
            LanguageMode languageMode = ((getResources().getConfiguration().locale.getLanguage().equals("zh")) ? LanguageMode.CH : LanguageMode.EN);
            String id = com.lanvofen.commcenter.utils.ContextUtil.getDeviceId(mContext);
            boolean is24hours = DateFormat.is24HourFormat(MainActivity.this);
            // Sends the 24-hour preference, this phone's device id, the local MAC, the language
            // and the band's saved MAC.
            BraceletManager.getManager().getCmdSender().bindDevice(is24hours, id, com.android.lanvofen.blecorelib.utils.ContextUtil.getLocalMacAddress(), languageMode,
                    Settings.bracelet().getString("key_latst_connected_mac", ""));
        }
        // Re-armed on every call, even when no command was sent, so handleMessage keeps checking
        // until the band is bonded or disconnected.
        myHandler.removeMessages(MSG_BIND_DEVICE);
        myHandler.sendEmptyMessageDelayed(MSG_BIND_DEVICE, 15000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected evt) {
        // Also clears the step and heart-rate tiles, which initConnectStatus leaves alone.
        showDisConnectedView();
        initStep(null);
        initHeartRate(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss evt) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error evt) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported evt) {
        showDisConnectedView();
    }

    /**
     * Called with each batch of step records; the work is posted to the UI thread, so the database
     * writes and the final redraw run there in order.
     */
    public void onSportsDataReceived(final List<Sports> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SportsRowItem updateItem = null;
                for (Sports m : list) {
                    List<SportsRowItem> result = DataSupport.where("date=? AND timestamps=?", m.getDate(), String.valueOf(m.getTimestamps())).find(SportsRowItem.class);
                    // Uploads a record when none is stored for its date and time slot, or when the
                    // band now reports more steps for that slot, so a repeated sync does not
                    // upload the same slot twice.
                    if ((result.size() == 0) || (result.get(0).getStep() < m.getStep())) {
                        StepModel model = new StepModel();
                        model.calories = m.getCalorie();
                        model.distance = m.getDistance();
                        model.stepCount = m.getStep();
                        model.date = getDate(m.getDate(), m.getTimestamps());
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }

                    updateItem = new SportsRowItem();
                    updateItem.initSports(m);
                    // Keyed on date plus time slot, so a re-sent slot replaces its row instead of
                    // adding a new one.
                    updateItem.saveOrUpdate("date=? AND timestamps=?", m.getDate(), String.valueOf(m.getTimestamps()));
                    try {
                        // StepRowItem holds one daily total per date and is only raised: a smaller
                        // step count for the same day leaves it unchanged.
                        List<StepRowItem> stepList = DataSupport.where("date=?", m.getDate()).find(StepRowItem.class);
                        if (stepList != null && stepList.size() > 0) {
                            StepRowItem stepRowItem = stepList.get(0);
                            if (stepRowItem.getStep() < m.getStep()) {
                                stepRowItem.setStep(m.getStep());
                                stepRowItem.setCalorie(m.getCalorie());
                                stepRowItem.setDistance(m.getDistance());
                                stepRowItem.update(stepRowItem.getId());
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dateFormat.parse(m.getDate()));
                            StepRowItem stepRowItem = new StepRowItem();
                            stepRowItem.setDate(m.getDate());
                            // The calendar fields are stored so that week, month and year views
                            // can be queried without parsing the date string.
                            stepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                            stepRowItem.setYear(calendar.get(Calendar.YEAR));
                            stepRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                            stepRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            stepRowItem.setStep(m.getStep());
                            stepRowItem.setCalorie(m.getCalorie());
                            stepRowItem.setDistance(m.getDistance());
                            stepRowItem.setDuration(m.getSportsTime());
                            stepRowItem.save();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Draws the last record of the batch; with an empty list it is null and the tile
                // resets to zero.
                initStep(updateItem);
            }
        });
    }

    public void onSleepDataReceived(final SleepBean sleepBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing for a null bean or one without sleep segments.
                if (sleepBean != null && sleepBean.getSleepList().size() > 0) {

                    SleepRowItem sleepRowItem = new SleepRowItem();
                    sleepRowItem.setDate(sleepBean.getDate());
                    sleepRowItem.setDeepSleep(sleepBean.getDeepSleepTime());
                    sleepRowItem.setLightSleep(sleepBean.getLightSleepTime());
                    sleepRowItem.setWakeSleep(sleepBean.getWakeupTime());
                    // Duration counts deep plus light sleep and leaves out waking time, e.g. 300
                    // plus 120 gives 420 minutes.
                    sleepRowItem.setSleepDuration(sleepBean.getDeepSleepTime() + sleepBean.getLightSleepTime());
                    List<Sleep> sleepList = sleepBean.getSleepList();
                    if (sleepList.size() > 0) {
                        sleepRowItem.setStartTime(sleepList.get(0).getStartTimestamps());
                        sleepRowItem.setEndTime(sleepList.get(sleepList.size() - 1).getEndTimestamps());
                        // The segment list is kept as JSON so the detail screen can rebuild it.
                        sleepRowItem.setDetail(new Gson().toJson(sleepList));
                        //to upload
                        List<SleepRowItem> result = DataSupport.where("date=?", sleepRowItem.getDate()).find(SleepRowItem.class);
                        // The query filters on this same date, so any row found shares it; in
                        // effect only a date seen for the first time is uploaded.
                        if ((result.size() == 0) || (!sleepRowItem.getDate().equals(result.get(0).getDate()))) {
                            SleepModel model = new SleepModel();
                            model.sleepList = sleepList;
                            // sTime and eTime are minutes of the day, turned into epoch
                            // milliseconds on the bean's date by getDate.
                            model.sleepStartTime = getDate(sleepBean.getDate(), sleepBean.getsTime()).getTime();
                            model.sleepEndTime = getDate(sleepBean.getDate(), sleepBean.geteTime()).getTime();
                            DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                        }
                    }
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateFormat.parse(sleepRowItem.getDate()));
                        sleepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                        sleepRowItem.setYear(calendar.get(Calendar.YEAR));
                        sleepRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                        sleepRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        // One row per date: a later sync for the same night replaces it.
                        sleepRowItem.saveOrUpdate("date=?", sleepRowItem.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Redraws from the database rather than from the bean, so the tile shows today
                    // even when the batch was for another day.
                    initSleep();
                }
            }
        });
    }

    public void onBloodPressureReceived(final List<BloodPressure> list) {
        // Unlike the other handlers, this one stores readings on the calling thread and posts only
        // the view update to the UI thread.
        if (list == null || list.size() == 0) return;
        BloodPressure updateBloodP = null;
        for (int i = 0; i < list.size(); i++) {
            updateBloodP = list.get(i);
            // Readings with a zero high or low value are skipped and neither stored nor uploaded.
            if (updateBloodP.getLow() > 0 && updateBloodP.getHigh() > 0) {
                try {
                    List<BloodPRowItem> result = DataSupport.where("date=? AND timestamps=?", updateBloodP.getDate(), String.valueOf(updateBloodP.getTimestamps())).find(BloodPRowItem.class);
                    BloodPRowItem bloodPItem;
                    boolean isUpdate = false;
                    if (!result.isEmpty()) {
                        isUpdate = true;
                        bloodPItem = result.get(0);
                    } else {
                        bloodPItem = new BloodPRowItem();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(updateBloodP.getDate()));
                    bloodPItem.setDate(updateBloodP.getDate());
                    bloodPItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                    bloodPItem.setYear(calendar.get(Calendar.YEAR));
                    bloodPItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                    bloodPItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    bloodPItem.setLow(updateBloodP.getLow());
                    bloodPItem.setHigh(updateBloodP.getHigh());
                    bloodPItem.setTimestamps(updateBloodP.getTimestamps());
                    // An existing row for the same date and slot is updated in place; only a new
                    // row is uploaded, so re-syncing does not upload it twice.
                    if (isUpdate) {
                        bloodPItem.update(bloodPItem.getId());
                    } else {
                        bloodPItem.save();
                        BloodPressureModel model = new BloodPressureModel();
                        model.hBloodPressure = (byte) updateBloodP.getHigh();
                        model.lBloodPressure = (byte) updateBloodP.getLow();
                        model.date = getDate(updateBloodP.getDate(), updateBloodP.getTimestamps());
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // After the loop this holds the last element of the list, and the tile shows it only if
        // that element is a valid reading.
        if (updateBloodP != null) {
            BloodPressure tmp = updateBloodP;
            if (tmp.getLow() > 0 && tmp.getHigh() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hvBloodP.setValue(String.format("%d-%d mmHg", tmp.getHigh(), tmp.getLow()));
                        // Tells open blood-pressure pages to reload their data.
                        sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE"));
                    }
                });
            }
        }
    }

    /**
     * Follows the same steps as onBloodPressureReceived: stores on the calling thread, uploads new
     * rows only, and posts a broadcast when the last reading is above zero.
     */
    public void onBloodOxygenReceived(final List<BloodOxygen> list) {
        if (list == null || list.size() == 0) return;
        BloodOxygen updateBloodO = null;
        for (int i = 0; i < list.size(); i++) {
            updateBloodO = list.get(i);
            // Zero readings are skipped and neither stored nor uploaded.
            if (updateBloodO.getValue() > 0) {
                try {
                    List<BloodORowItem> result = DataSupport.where("date=? AND timestamps=?", updateBloodO.getDate(), String.valueOf(updateBloodO.getTimestamps())).find(BloodORowItem.class);
                    BloodORowItem bloodOItem;
                    boolean isUpdate = false;
                    if (!result.isEmpty()) {
                        isUpdate = true;
                        bloodOItem = result.get(0);
                    } else {
                        bloodOItem = new BloodORowItem();
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(updateBloodO.getDate()));
                    bloodOItem.setDate(updateBloodO.getDate());
                    bloodOItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                    bloodOItem.setYear(calendar.get(Calendar.YEAR));
                    bloodOItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                    bloodOItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    bloodOItem.setValue(updateBloodO.getValue());
                    bloodOItem.setTimestamps(updateBloodO.getTimestamps());
                    if (isUpdate) {
                        bloodOItem.update(bloodOItem.getId());
                    } else {
                        bloodOItem.save();
                        BloodOxygenModel model = new BloodOxygenModel();
                        model.bloodOxygen = (byte) updateBloodO.getValue();
                        model.date = getDate(updateBloodO.getDate(), updateBloodO.getTimestamps());
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (updateBloodO != null) {
            BloodOxygen tmp = updateBloodO;
            if (tmp.getValue() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No home tile is updated here; the broadcast lets open blood-oxygen pages
                        // reload.
                        sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"));
                    }
                });
            }
        }
    }

    public void onHeartrateReceived(final List<Heartrate> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeartrateRowItem updateTem = null;
                for (Heartrate m : list) {
                    // A zero reading is treated as no measurement and skipped.
                    if (m.getHeartrate() == 0) {
                        continue;
                    }
                    List<HeartrateRowItem> result = DataSupport.where("date=? AND timestamps=?", m.getDate(), String.valueOf(m.getTimestamps())).find(HeartrateRowItem.class);
                    // Only a slot not yet stored is uploaded; the row is then written or replaced
                    // by date and slot.
                    if (result.isEmpty()) {
                        HeartRateModel model = new HeartRateModel();
                        model.date = getDate(m.getDate(), m.getTimestamps());
                        model.heartRate = (short) m.getHeartrate();
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }

                    updateTem = new HeartrateRowItem();
                    updateTem.initHeartRate(m);
                    updateTem.saveOrUpdate("date=? AND timestamps=?", m.getDate(), String.valueOf(m.getTimestamps()));
                }
                // When every entry was zero nothing changed, so neither the tile nor the broadcast
                // is updated.
                if (updateTem == null) {
                    return;
                }
                initHeartRate(updateTem);
                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_HEARTRATE"));
            }
        });
    }

    public void onBatteryReceived(final BatteryMode mode, int percent) {
        // Stored before posting, so initConnectStatus can show the level again after the activity
        // is recreated.
        battery = percent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvBattery.setVisibility(View.VISIBLE);
                // 10 percent or less shows the red icon and 11 or more the green one.
                if (percent <= 10) {
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_battery_red), null, null, null);
                } else {
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.c_battery_green), null, null, null);
                }
                tvBattery.setText(String.valueOf(percent) + "%");
            }
        });
    }

    public void onSportsStateChangeReceive(SportsMode mode, SportsState state) {
        // When the band reports a finished workout, the app asks it for the result, heart and pace
        // data together by combining the flags.
        if (state == SportsState.STOP) {
            BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA
                    | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
        }
    }

    public void onSportsResultReceiver(SportsReult m) {
        //to upload
        if (lastSportsResult == null || (lastSportsResult.getStartTime() != m.getStartTime())) {
            SportsResultModel model = new SportsResultModel();
            model.result = m;
            DataUploader.getInstance(App.getContext()).addProtocolModel(model);
            lastSportsResult = m;
        }
        SportsResultItem item = new SportsResultItem();
        item.setSn(WristbandProtocol.getBraceletSN());
        item.setAverageHeartRate(m.getAvgHeart());
        item.setAveragePace(m.getPi());
        item.setAverageSpeed(m.getSpeed());
        item.setCalorie(m.getCalorie());
        item.setDistance(m.getDistance());
        item.setEndTime(m.getEndTime());
        item.setMaxHeartRate(m.getMaxHeart());
        item.setMinit(m.getDuration());
        // Stores the ordinal of the result's sport state as the mode.
        item.setMode(m.getSportsState().ordinal());
        item.setSportMinit(m.getSportsTime());
        item.setStartTime(m.getStartTime());
        item.setStepNum(m.getStep());
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(m.getStartTime()), item.getSn());
    }

    public void onSportsPeiSpeedReceive(SportsUnitMode mode, long timestamps, List<Integer> paceSpeedList) {

    }

    public void onSportsProcessDataReceive(SprotProcessBean mSprotProcessBean) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc mEvenBean) {
        // WAIT means the band is still deciding, so nothing happens; any other failure disconnects
        // and starts auto-connect again.
        if (mEvenBean.result == ResultMode.SUCCESS) {
            Settings.bracelet().putString("key_soft_version", mEvenBean.softVersion);
            Settings.bracelet().putString("key_ui_version", mEvenBean.uiVersion);
            // Saving the MAC here is what later makes startAutoConnect, isBandDevice and
            // initConnectStatus treat the device as bound.
            Settings.bracelet().putString("key_latst_connected_mac", BraceletManager.getManager().getDeviceAddress());
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            App.getAPP().checkFirmware();
            // sync user info when bind succeed
            syncPerson();
            syncBraceletData(SyncDataMode.ALL);
            //设置界面语言
            BraceletManager.getManager().getCmdSender().setLanguage(ContextUtil.getLanguageMode(getApplicationContext()));
            // Waits five seconds so the sports-result request follows the full sync started above.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BraceletManager.getManager().getCmdSender().syncSportResultData(
                            SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
                }
            }, 5000);
            // sync weather data
            if (BraceletManager.getManager().getCmdSender() != null) {
                if (BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) {
                    if (BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableWeather()) {
                        String city = ContextUtil.getCityZH(getApplicationContext());
                        DeviceSettingsActivity.getWeather(city);
                    }
                }
            }
        } else if (ResultMode.WAIT != mEvenBean.result) {
            BraceletManager.getManager().disconnect();
            startAutoConnect();
        }
    }

    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // START and FINISH update the tile's detail line; FINISH also records the time
                // later passed to the settings page.
                if (status == SyncStatusMode.START) {
                    hvBattery.setDetail(getResources().getString(R.string.start_sync));
                } else if (status == SyncStatusMode.FINISH) {
                    syncTimes = TimeUtils.getTimeHHmmAtTimes();
                    hvBattery.setDetail(getResources().getString(R.string.sync_time, syncTimes));
                }
            }
        });
    }

    public void onTargetReceived(final int target) {
        // Saved before the UI update, so updateUI and initStep use the band's target on later
        // redraws.
        Settings.bracelet().putInt("key_target", target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.format("%s %d", getString(R.string.target), target));
                stepProgress.setMaxProgress(target);
                // Redraws with the kept curStep, since changing the maximum alone does not move
                // the ring.
                stepProgress.setProgress(curStep);
            }
        });
    }

    public void onMessageSwitchReceived(List<MsgSwith> list) {
        // Stored for the settings page that reads and edits the message switches.
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /**
     * Public so the notice services can forward texts; while disconnected the message is dropped
     * without any error.
     */
    public void sendMessageNotice(MessageMode modeType, String content) {
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(modeType, content);
        }
    }

    /**
     * Same guard as sendMessageNotice: the call command is sent only while connected.
     */
    public void sendHangupCall(CallStatusMode mCallMode) {
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().answerOrHangupCall(mCallMode);
        }
    }

    private void syncBraceletData(SyncDataMode mode) {
        if (BraceletManager.getManager() != null && BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            // A CLOSE is sent only after a full sync: resume sends ALL and pause sends CLOSE, but
            // after a HEARTRATE request from the tile the pause sends nothing and mSyncMode stays
            // HEARTRATE.
            if (mode == SyncDataMode.CLOSE && mSyncMode != SyncDataMode.ALL) {
                return;
            }
            mSyncMode = mode;
            BraceletManager.getManager().getCmdSender().syncData(mode);
        }
    }

    private void syncPerson() {
        Person person_data = new Person();
        // Sex "1" maps to male, and any other value, including empty, maps to female.
        person_data.setSex("1".equals(UserBean.getInstance().sex) ? SexMode.MALE : SexMode.FEMALE);
        // Empty fields are sent as 0; a value that does not parse, e.g. weight "65.5", throws and
        // the whole profile is not sent, since setPersonInfo is the last step in the try block.
        try {
            person_data.setAge(TextUtils.isEmpty(UserBean.getInstance().birthday) ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(UserBean.getInstance().birthday)));
            person_data.setWeight(TextUtils.isEmpty(UserBean.getInstance().weight) ? 0 : Integer.parseInt(UserBean.getInstance().weight));
            person_data.setWalkUnit(TextUtils.isEmpty(UserBean.getInstance().stepLen) ? 0 : Integer.parseInt(UserBean.getInstance().stepLen));
            person_data.setHeight(TextUtils.isEmpty(UserBean.getInstance().height) ? 0 : Integer.parseInt(UserBean.getInstance().height));
            BraceletManager.getManager().getCmdSender().setPersonInfo(person_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a day string plus minutes of the day into a Date: 615 gives 615 / 60 = 10 hours and
     * 615 % 60 = 15 minutes, i.e. 10:15 on that day; a day that does not parse gives the current
     * time.
     */
    private Date getDate(String time, int timestamps) {
        Date m = null;
        try {
            m = dateFormat.parse(time);
            m.setHours(timestamps / 60);
            m.setMinutes(timestamps % 60);
        } catch (ParseException e) {
            m = new Date();
        }
        return m;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the settled ON and OFF states redraw; the TURNING states are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    initConnectStatus();
                }
                if (state == BluetoothAdapter.STATE_ON) {
                    startAutoConnect();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Turning Bluetooth off drops the manager's link explicitly.
                    BraceletManager.getManager().disconnect();
                }
            } else if ("ferace_action_user_info_change".equals(action)) {
                // A profile change re-runs the check, which opens the profile screen only if the
                // birthday is still empty and it was not shown already.
                completeMaterial();
            } else if (Constant.ACTION_OFFLINE.equals(action)) {
                // Kicked offline: the server's text is shown, and its OK logs out to the login screen.
                DialogUtil.showMsgDialog(MainActivity.this, intent.getStringExtra("content"), new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        logout();
                    }

                    @Override
                    public void onPositiveClickEd(Dialog dialog, String msg) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Bonding started by onDeviceConnected ends here: BOND_BONDED sends the bind
                // command, while the other states are only logged.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                DebugLogger.d("aaa", "device name: " + device.getName());
                int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondstate) {
                    case BluetoothDevice.BOND_NONE:
                        DebugLogger.d("aaa", "BOND_NONE 删除配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        DebugLogger.d("aaa", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        DebugLogger.d("aaa", "BOND_BONDED 配对成功");
                        sendBindCmd();
                        break;
                }

            }
        }
    };

    private void registerRecever() {
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateFilter.addAction("com.hoin.action.WAKE_UP_BLE");
        /****添加配对绑定改变监听*****/
        stateFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        stateFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(mReceiver, stateFilter);
        // The app's own actions are registered apart: from Android 13 on other apps cannot send
        // them, while the Bluetooth stack's broadcasts above still arrive.
        IntentFilter appFilter = new IntentFilter("ferace_action_user_info_change");
        appFilter.addAction(Constant.ACTION_OFFLINE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, appFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, appFilter);
        }
    }

    private boolean isAvailableBloodOxygen() {
        // False until the command sender and its function table both exist, so the blood-oxygen
        // tile stays hidden until the band has reported its functions.
        return (BraceletManager.getManager().getCmdSender() != null) && (BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) && (BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableBloodOxygen());
    }

}
