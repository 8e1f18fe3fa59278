/*
 * Shows the connected bracelet's settings and lets the user change them, from inside an activity
 * that registers itself with the bracelet manager for a fixed set of named events. On creation it
 * binds its views and registers those callbacks. It then sends one read command per setting, so
 * the band reports its current values, and hides any row whose feature the band's
 * AvailableFunctions does not offer. The band's replies arrive in the public on...Received
 * methods, which mostly store values in Settings.bracelet() and update widgets on the UI thread.
 * Row clicks either open another activity or send a command and copy the new value into Settings.
 * Unbind and factory reset wipe the local LitePal tables and the bracelet settings, and onDestroy
 * removes the same callback names that onCreate added.
 */
package com.lanvano.health.android3.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.cmd.AvailableFunctions;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ResetMode;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.BloodORowItem;
import com.lanvano.health.android3.database.BloodPRowItem;
import com.lanvano.health.android3.database.ClockRowItem;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.database.ProtocolModelItem;
import com.lanvano.health.android3.database.RunningRowItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.entity.DeviceModelBean;
import com.lanvano.health.android3.entity.DeviceSortBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.TimeUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * When the manager reports no connection, onClick handles only back and unbind and ignores every
 * other row. Settings.bracelet() is the store shared with the callbacks and with initData.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMacAdrress;
    private TextView tvOtaVersion;
    private TextView tvUiVersion;
    private TextView tvLongsitStatus;
    private TextView tvHeartRate;
    private TextView tvNotremind;
    private TextView tvConnStatus;
    private TextView tvSyncTime;
    private TextView tvTarget;

    /**
     * Loaded from R.array.time_style_array. Its order fixes which position in mTimePageView
     * belongs to which style.
     */
    private String[] timeStyleArr;
    /**
     * Holds one byte per entry of timeStyleArr: 1 if the time-style screen returned that style, 0
     * if not. It is set only in onActivityResult.
     */
    private ArrayList<Byte> mTimePageView;

    private CheckBox switchHandup;
    private TextView tvBandName;

    /**
     * Overlay made visible by initViewStatus while disconnected and hidden again by onBonded.
     */
    private View vMask;

    private CheckBox switchGYzhi;
    private TextView tvGYzhi;

    private TextView tvWechatSports;

    private CheckBox switchHourMode;
    private TextView tvHourMode;

    private TextView tvWeatherCity;

    private TextView tvDrinkWater;

    private TextView tvTmall;

    /**
     * Feature rows whose visibility initViewStatus sets from the band's AvailableFunctions. They
     * keep their layout visibility when there is no command sender.
     */
    private View timStyleRootView;
    private View displayItemRootView;
    private View longSitRootView;
    private View allDayHeartRootView;
    private View notRemindRootView;
    private TextView tvNotremindName;
    private View gYzhiRootView;
    private View uiUpdateRootView;
    private View dinkWaterRootView;
    private View hourModeRootView;
    private View weatherRootView;

    private TextView tvStrava;
    /**
     * Request codes that onActivityResult uses to tell the time-style result apart from the
     * weather-city result.
     */
    private static final int REQUEST_TIME_STYLE = 1;
    private static final int REQUEST_WEATHER_CITY = 2;

    /**
     * The order of steps matters here. Every view field must be looked up before initViewStatus
     * touches it. Callbacks are registered before readAllStatus sends its read commands, so the
     * band's replies reach this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        setStatusBarHeight();
        // When the launching intent carries no "sync_time" extra or an empty one, the label shows
        // "--" in its place.
        String syncTime = getIntent().getStringExtra("sync_time");
        tvNotremindName = (TextView) findViewById(R.id.notremind_name);
        // In an English locale the do-not-disturb label is replaced with an alternative string.
        if (ContextUtil.isEn(this))
            tvNotremindName.setText(R.string.settings_notremind2);
        tvConnStatus = (TextView) findViewById(R.id.connect_status_tv);
        timeStyleArr = getResources().getStringArray(R.array.time_style_array);
        tvSyncTime = (TextView) findViewById(R.id.sync_time_tv);
        tvSyncTime.setText(getString(R.string.sync_time, TextUtils.isEmpty(syncTime) ? "--" : syncTime));
        tvLongsitStatus = (TextView) findViewById(R.id.longsit_open_close);
        tvHeartRate = (TextView) findViewById(R.id.heart_toggle);
        tvTarget = (TextView) findViewById(R.id.target_tv);
        tvNotremind = (TextView) findViewById(R.id.notremind_tv);
        tvMacAdrress = (TextView) findViewById(R.id.mac_version);
        tvOtaVersion = (TextView) findViewById(R.id.ota_version);
        switchHandup = (CheckBox) findViewById(R.id.handup_switch);
        tvBandName = (TextView) findViewById(R.id.band_name_tv);
        vMask = findViewById(R.id.mask_v);
        tvWechatSports = (TextView) findViewById(R.id.wechat_sports_tv);
        tvGYzhi = (TextView) findViewById(R.id.gyzhi_name_tv);
        switchGYzhi = (CheckBox) findViewById(R.id.gyzhi_switch);
        tvUiVersion = (TextView) findViewById(R.id.ui_version_tv);
        tvDrinkWater = (TextView) findViewById(R.id.drink_water_toggle);
        tvTmall = (TextView)findViewById(R.id.tmall_tv);
        // The Tmall entry is shown only when ContextUtil reports a Chinese locale.
        tvTmall.setVisibility(ContextUtil.isZh(getApplication()) ? View.VISIBLE : View.GONE);
        tvHourMode = (TextView) findViewById(R.id.hour_mode_name_tv);
        switchHourMode = (CheckBox) findViewById(R.id.hour_mode_switch);
        tvWeatherCity = (TextView) findViewById(R.id.weather_city_tv);
        timStyleRootView = findViewById(R.id.time_rl);
        displayItemRootView = findViewById(R.id.display_rl);
        longSitRootView = findViewById(R.id.longsit_rl);
        allDayHeartRootView = findViewById(R.id.heart_rl);
        notRemindRootView = findViewById(R.id.notremind_rl);
        gYzhiRootView = findViewById(R.id.gyzhi_rl);
        uiUpdateRootView = findViewById(R.id.ui_update_rl);
        dinkWaterRootView = findViewById(R.id.drink_water_rl);
        hourModeRootView = findViewById(R.id.hour_mode_rl);
        weatherRootView = findViewById(R.id.weather_rl);

        findViewById(R.id.camera_tv).setOnClickListener(this);
        findViewById(R.id.msg_push_tv).setOnClickListener(this);
        findViewById(R.id.clock_tv).setOnClickListener(this);
        findViewById(R.id.find_band_tv).setOnClickListener(this);
        findViewById(R.id.wechat_sports_tv).setOnClickListener(this);
        findViewById(R.id.tmall_tv).setOnClickListener(this);
        tvStrava = (TextView)findViewById(R.id.strava_tv);
        // The Strava entry starts hidden but keeps its click listener, so making it visible is
        // enough to enable it.
        tvStrava.setVisibility(View.GONE);
        tvStrava.setOnClickListener(this);

        // addCallbacks must run before readAllStatus, so that answers to the read commands are
        // delivered to the on...Received methods below.
        addCallbacks();
        readAllStatus();
        initViewStatus();
        requstPermissions();

        // The band name is the last four characters of the stored MAC with its colons removed. For
        // example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then "EEFF". The default "0000"
        // has length 4, which is not more than 4, so it is shown unchanged.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "0000");
        mac = mac.replaceAll(":", "");
        tvBandName.setText(mac.length() > 4 ? mac.substring(mac.length() - 4) : mac);

        // The hour mode comes from the stored boolean. The default false means 24-hour format,
        // which leaves the switch unchecked.
        boolean is12HourMode = Settings.bracelet().getBoolean("key_is12hour", false);
        tvHourMode.setText(is12HourMode ? R.string.hour_mode_12 : R.string.hour_mode_24);
        switchHourMode.setChecked(is12HourMode);
    }

    /**
     * Runtime permissions checked and requested by this screen; here only the camera permission.
     */
    private String[] authComArr = new String[] { Manifest.permission.CAMERA };

    /**
     * Returns false at the first permission not granted to this package, and true once every entry
     * of authComArr has passed the check.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = getPackageManager();
        for (String auth : authComArr) {
            int result = pm.checkPermission(auth, getPackageName());
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runtime permission requests exist only from API 23 on. Before that the permission is granted
     * at install time, so nothing is asked.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= 23 && !hasCompletePhoneAuth()) {
            requestPermissions(authComArr, 1);
        }
    }

    /**
     * Re-reading the stored values on every resume keeps the labels current after a sub-activity
     * or a band callback has changed Settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // The stored step target defaults to 5000 when the band has not reported one.
        tvTarget.setText(String.valueOf(Settings.bracelet().getInt("key_target", 5000)));
        // The hand-up gesture is stored as a SwithMode ordinal. The box is checked only when the
        // stored value equals the ordinal of ON, and the default is OFF.
        switchHandup.setChecked(Settings.bracelet().getInt("key_handup", SwithMode.OFF.ordinal())
                == SwithMode.ON.ordinal());
        // A stored 1 means imperial, because the gyzhi click stores the ordinal of
        // SportsUnitMode.values()[1] for imperial. Any other value shows metric.
        int gyZhiSwitch = Settings.bracelet().getInt("key_gy_zhi_switch", 0);
        tvGYzhi.setText(gyZhiSwitch == 1 ? R.string.imperial : R.string.metric);
        switchGYzhi.setChecked(gyZhiSwitch == 1);
    }

    /**
     * Undoes addCallbacks through unbindService, so the manager no longer holds this destroyed
     * activity as a callback target.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
    }

    /**
     * Back and unbind are handled before the connection check, so both work offline. After showing
     * its dialog, unbind falls through, but no later branch matches its id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }

        if (v.getId() == R.id.unbind_rl) {
            showUnbindDialog();
        }

        // Every branch below needs a live connection. When disconnected, the click is dropped
        // without feedback.
        if (!BraceletManager.getManager().isConnected()) {
            return;
        }
        if (v.getId() == R.id.longsit_rl) {
            startActivity(new Intent(DeviceSettingsActivity.this, LongsitActivity.class));
        } else if (v.getId() == R.id.msg_push_tv) {
            startActivity(new Intent(DeviceSettingsActivity.this, MessagepushActivity.class));
        } else if (v.getId() == R.id.clock_tv) {
            startActivity(new Intent(DeviceSettingsActivity.this, ClockActivity.class));
        } else if (v.getId() == R.id.find_band_tv) {
            // Command-sending branches check getCmdSender() for null first, since every command
            // goes through that object.
            if (BraceletManager.getManager().getCmdSender() != null) {
                showFindBandDilog();
                BraceletManager.getManager().getCmdSender().findDevice();
            }
        } else if (v.getId() == R.id.handup_rl) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                // The new state is the opposite of the checkbox. The same mode is sent for both
                // gesture arguments and stored under both the hand-up and the wrist keys, so
                // initData and onGestureSwitchReceived see a consistent value.
                boolean isSwitch = !switchHandup.isChecked();
                switchHandup.setChecked(isSwitch);
                SwithMode mode = isSwitch ? SwithMode.ON : SwithMode.OFF;
                BraceletManager.getManager().getCmdSender().setGestureEnable(mode, mode);
                Settings.bracelet().putInt("key_handup", mode.ordinal());
                Settings.bracelet().putInt("key_wrist", mode.ordinal());
            }
        } else if (v.getId() == R.id.camera_tv) {
            startActivity(new Intent(DeviceSettingsActivity.this, CameraActivity.class));
        } else if (v.getId() == R.id.heart_rl) {
            startActivity(new Intent(DeviceSettingsActivity.this, AlldayHeartActivity.class));
        } else if (v.getId() == R.id.target_rl) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                showTargetDialog();
            }
        } else if (v.getId() == R.id.notremind_rl) {
            startActivity(new Intent(DeviceSettingsActivity.this, NotremindActivity.class));
        } else if (v.getId() == R.id.display_rl) {
            startActivity(new Intent(DeviceSettingsActivity.this, DisplaySortActivity.class));
        } else if (v.getId() == R.id.factory_rl) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                showResetFactory();
            }
        } else if (v.getId() == R.id.ota_rl) {
            // Passes false for the firmware row and true for the UI row below. A false return
            // means no dialog was shown, and the user is told the software is up to date.
            if (!App.getAPP().showUpdateOtaDialog(this, false)) {
                ToastUtils.showShort(this, R.string.setting_softversion_new);
            }
        } else if (v.getId() == R.id.ui_update_rl) {
            // The battery guard applies only when a UI update is pending. A level below 10 blocks
            // the dialog, so at 9 the update is refused and at 10 it proceeds.
            if (SoftwareManager.getManager().isNeedUpdateUI()) {
                if (BraceletManager.getManager().getBattery() < 10) {
                    ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                    return;
                }
            }
            if (!App.getAPP().showUpdateOtaDialog(this, true))
                ToastUtils.showShort(this, R.string.setting_softversion_new);
        } else if (v.getId() == R.id.time_rl) {
            // The selected styles come back in onActivityResult under REQUEST_TIME_STYLE.
            startActivityForResult(new Intent(DeviceSettingsActivity.this, TimeStyleActivity.class), REQUEST_TIME_STYLE);
        }else if (v.getId() == R.id.wechat_sports_tv) {
            // The WeChat QR code is cached per band address in UserBean. With no cached code it is
            // fetched from the server. With a cached one the band's firmware version is checked
            // against the model's minimum before the WeChat screen opens.
            String bandAddress = BraceletManager.getManager().getDeviceAddress();
            String wxqrcode = UserBean.getInstance().getBandDeviceWechatCode(bandAddress);
            if (TextUtils.isEmpty(wxqrcode)) {
                requestWxqrcode(bandAddress, Settings.bracelet().getString("key_bracelet_code", ""));
            } else {
                if (!isSupportWechatSports()) {
                    ToastUtils.showShort(getApplicationContext(), R.string.ota_is_too_old);
                    return;
                }
                startActivity(new Intent(DeviceSettingsActivity.this, WechatSportsActivity.class)
                    .putExtra("extra_code", wxqrcode));
            }
        } else if (v.getId() == R.id.gyzhi_rl) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                boolean isImperial = !switchGYzhi.isChecked();
                switchGYzhi.setChecked(isImperial);
                tvGYzhi.setText(isImperial ? R.string.imperial : R.string.metric);
                // Index 1 of SportsUnitMode is imperial and index 0 is metric. The ordinal stored
                // afterwards is therefore the 1/0 value that initData reads.
                SportsUnitMode mode = SportsUnitMode.values()[isImperial ? 1 : 0];
                BraceletManager.getManager().getCmdSender().setSportsUnit(mode);
                Settings.bracelet().putInt("key_gy_zhi_switch", mode.ordinal());
            }
        } else if (v.getId() == R.id.hour_mode_rl) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                boolean is12HourMode = !switchHourMode.isChecked();
                switchHourMode.setChecked(is12HourMode);
                tvHourMode.setText(is12HourMode ? R.string.hour_mode_12 : R.string.hour_mode_24);
                // The band takes a 24-hour flag, the inverse of the 12-hour switch, while Settings
                // keeps the 12-hour boolean that onCreate reads.
                BraceletManager.getManager().getCmdSender().setIs24HourTime(!is12HourMode);
                Settings.bracelet().putBoolean("key_is12hour", is12HourMode);
            }
        } else if (v.getId() == R.id.drink_water_rl) {
            startActivity(new Intent(DeviceSettingsActivity.this, DinkWaterActivity.class));
        } else if (v.getId() == R.id.tmall_tv) {
            startActivity(new Intent(DeviceSettingsActivity.this, TmallActivity.class));
        } else if (v.getId() == R.id.strava_tv) {
            startActivity(new Intent(DeviceSettingsActivity.this, SyncStravaActivity.class));
        } else if (v.getId() == R.id.weather_rl) {
            // When the city list returns RESULT_OK, onActivityResult shows the chosen city and
            // sends its weather to the band.
            startActivityForResult(new Intent(DeviceSettingsActivity.this, CountryListActivity.class), REQUEST_WEATHER_CITY);
        }
    }

    /**
     * Lowest value in the target picker, and the offset used to turn a target into a picker index
     * and back.
     */
    private static final int MIN_STEP = 1000;

    /**
     * Finds the catalog entry whose Bluetooth name equals the last connected band name and
     * compares its minimum WeChat version with the band's software version. It returns false when
     * no entry matches or the software info is null.
     */
    private boolean isSupportWechatSports() {
        String braceletName = Settings.bracelet().getString("key_latst_connected_name", "");
        DeviceModelBean deviceModelBean = null;
        List<DeviceSortBean> deviceSortList = UserBean.getInstance().deviceSortList;
        if (deviceSortList != null) {
            // The labeled break leaves both loops at the first matching model. Groups with a null
            // list are skipped.
            outer: for (DeviceSortBean deviceSortBean : deviceSortList) {
                if (deviceSortBean.list == null) {
                    continue;
                }
                for (DeviceModelBean item : deviceSortBean.list) {
                    if (braceletName.equals(item.bloothname)) {
                        deviceModelBean = item;
                        break outer;
                    }
                }
            }
        }
        if (deviceModelBean != null) {
            // An unparsable minimum version stays 0, so any readable device version passes the
            // check.
            int miniVer = 0;
            try {
                miniVer = Integer.parseInt(deviceModelBean.suportwechatversion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The version is formed by joining the three parts as decimal text. For example, main
            // 1, major 2, minor 3 gives "123", which is 123 and passes a minimum of 120.
            SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
            if (info != null && Integer.parseInt(String.format("%d%d%d", info.getMain(), info.getMajor(), info.getMinor()))
                    >= miniVer) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the server for the band's WeChat QR code. A response with retCode "0" and a non-empty
     * data object stores its wxqrcode under key_wechat_sports and opens the WeChat screen. Every
     * other outcome, including a missing address, a missing code, a parse error or a failed
     * request, ends in the same toast.
     */
    private void requestWxqrcode(String deviceAddress, String deviceCode) {
        // An empty device code falls back to the code looked up by the band name below.
        if (TextUtils.isEmpty(deviceAddress)) {
            ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
            return;
        }
        if (TextUtils.isEmpty(deviceCode)) {
            String braceletName = Settings.bracelet().getString("key_latst_connected_name", null);
            deviceCode = UserBean.getInstance().getCurBraceletCode(braceletName);
        }
        if (TextUtils.isEmpty(deviceCode)) {
            ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
            return;
        }
        final String code = deviceCode;
        NetWorkManager.getInstance().appDealDeviceWechat(
            UserBean.getInstance().userid,
            getPackageName(),
            deviceAddress,
            code,
            new RequestCallback() {
                @Override
                public void onSuccess(Object object) {
                    // A non-String response, a parse error or a nonzero retCode all fall through
                    // to the toast after the try block.
                    if (object instanceof String) {
                        try {
                            JSONObject json = new JSONObject((String) object);
                            String retCode = json.optString("retCode");
                            json.optString("message");
                            if ("0".equals(retCode)) {
                                String data = json.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject dataJson = new JSONObject(data);
                                    String wxqrcode = dataJson.optString("wxqrcode");
                                    Settings.bracelet().putString("key_wechat_sports", wxqrcode);
                                    startActivity(new Intent(DeviceSettingsActivity.this, WechatSportsActivity.class)
                                        .putExtra("extra_code", wxqrcode));

                                    // Returning here skips the failure toast that every other path
                                    // reaches.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                }

                @Override
                public void onFail(ServerError err) {
                    ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                }
            }
        );
    }

    /**
     * Confirm dialog for unbinding. Cancel only dismisses it. Confirm runs requestUnbind, then
     * resetUnbindStatus, then dismisses. Touching outside the dialog does not close it.
     */
    private void showUnbindDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        View header = view.findViewById(R.id.dialog_title_layout);
        header.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        title.setText(R.string.sure_unbind_band);
        msg.setText(R.string.unbind_band_tips);

        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.dialog_ok_btn);
        confirmBtn.setText(R.string.confirm);

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // requestUnbind must run first. It reads key_latst_connected_mac, which
                // resetUnbindStatus clears, so reversing the two calls would leave the server
                // request without an address.
                requestUnbind();
                resetUnbindStatus();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Factory-reset confirmation. Confirm sends the reset command, wipes the local tables and
     * bracelet settings, then calls readAllStatus so the band's replies fill Settings again
     * through the callbacks. It is reached only when a command sender existed at click time.
     */
    private void showResetFactory() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        View header = view.findViewById(R.id.dialog_title_layout);
        header.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        title.setText(R.string.sure_reset_factory);
        msg.setText(R.string.reset_factory_tips);

        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.dialog_ok_btn);
        confirmBtn.setText(R.string.confirm);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The command sender is fetched again here, not captured at click time, so it is
                // the current sender when the user confirms.
                BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
                clearHistoryData();
                ToastUtils.showSuccShort(getApplicationContext(), R.string.reset_factory);
                readAllStatus();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Information dialog shown while the find command runs. The title, the cancel button and the
     * element with id "view" are hidden, leaving only the message and a single button that
     * dismisses.
     */
    private void showFindBandDilog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(view);
        View header = view.findViewById(R.id.dialog_title_layout);
        header.setVisibility(View.GONE);
        TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
        msg.setText(R.string.band_vibrate_10s);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        view.findViewById(R.id.view).setVisibility(View.GONE);

        Button confirmBtn = (Button) view.findViewById(R.id.dialog_ok_btn);
        confirmBtn.setText(R.string.dialog_hd);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 请求解绑
     */
    private void requestUnbind() {
        // The stored entry keyed by the MAC itself is removed before any check, so it is dropped
        // even when the server request is never made. The request then needs a network, a
        // non-empty MAC and a serial number that UserBean knows for that MAC. Any missing item
        // ends with a toast or a log line.
        String mAddress = Settings.bracelet().getString("key_latst_connected_mac", "");
        Settings.bracelet().remove(mAddress);
        if (!ContextUtil.isNetworkAvailable(this)) {
            ToastUtils.showShort(getApplicationContext(), R.string.network_not_available);
            return;
        }
        if (TextUtils.isEmpty(mAddress)) {
            DebugLogger.e(TAG, "unbind device mac is null");
            return;
        }
        String deviceSn = UserBean.getInstance().getBandDeviceSN(mAddress);
        if (TextUtils.isEmpty(deviceSn)) {
            DebugLogger.e(TAG, "unbind device sn is null");
            return;
        }

        // The progress dialog opens before the request. On success with retCode "0", App refreshes
        // the user's detail info. A failure or a non-"0" code changes nothing here.
        DialogUtil.showProgress(this, R.string.loading);
        NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, deviceSn, new RequestCallback() {

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject json = new JSONObject((String) object);
                    DebugLogger.i(TAG, json.toString());
                    String retCode = json.optString("retCode");
                    if ("0".equals(retCode)) {
                        App.getAPP().getUserDetailInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError err) {
            }
        });
    }

    /**
     * Ends the local binding: removes the band's link, clears the stored name and MAC, wipes
     * history and bracelet settings, resets the software manager, shows a success toast and closes
     * the screen. This runs right after the server request is started, without waiting for its
     * result.
     */
    private void resetUnbindStatus() {
        String mDeviceAddress = Settings.bracelet().getString("key_latst_connected_mac", "");
        // disconnect unless the band acknowledged the unbind command
        boolean unbind = BraceletManager.getManager().isConnected()
                && BraceletManager.getManager().getCmdSender() != null
                ? !BraceletManager.getManager().getCmdSender().unbindDevice(true)
                : true;
        // When no connection or command sender exists, unbind is true, so disconnect is still
        // called.
        if (unbind) {
            BraceletManager.getManager().disconnect();
        }
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        clearHistoryData();
        // The success toast and finish() run even if the server-side unbind later fails, because
        // that request is asynchronous.
        SoftwareManager.getManager().reSet();
        ToastUtils.showSuccShort(getApplicationContext(), R.string.unbind_succ);
        finish();
    }

    /**
     * Deletes every row of nine LitePal tables, from sports and heart rate through protocol
     * models, then clears the whole bracelet settings store. That includes the connection keys and
     * every cached band setting written by the callbacks.
     */
    private void clearHistoryData() {
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
        DataSupport.deleteAll(RunningRowItem.class);
        DataSupport.deleteAll(ProtocolModelItem.class);
        Settings.bracelet().clear();
    }

    /**
     * The time-style result is accepted whenever data is non-null, whatever the result code. The
     * weather result needs RESULT_OK and reads the city from ContextUtil, not from the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIME_STYLE && data != null) {
            // One flag is built per entry of timeStyleArr, in array order. For example, styles [A,
            // B, C] with a result of [C] give [0, 0, 1].
            ArrayList<String> result = data.getStringArrayListExtra("_result");
            ArrayList<Byte> timePageView = new ArrayList<Byte>();
            for (int i = 0; i < timeStyleArr.length; i++) {
                String timeStyle = timeStyleArr[i];
                if (result.contains(timeStyle)) {
                    timePageView.add((byte) 1);
                } else {
                    timePageView.add((byte) 0);
                }
            }
            mTimePageView = timePageView;
        } else if (requestCode == REQUEST_WEATHER_CITY && resultCode == RESULT_OK) {
            // The display city comes from ContextUtil.getCity, while the weather query uses
            // getCityZH. Weather is requested only when the display name is non-empty.
            String cityName = ContextUtil.getCity(getApplicationContext());
            tvWeatherCity.setText(cityName);
            if (!TextUtils.isEmpty(cityName)) {
                getWeather(ContextUtil.getCityZH(getApplicationContext()));
            }
        }
    }

    /**
     * The MAC and both version labels are filled only while connected. The mask and the status
     * text follow the connection state. Feature rows are shown or hidden only when a command
     * sender exists; otherwise they keep their current visibility.
     */
    private void initViewStatus() {
        if (BraceletManager.getManager().isConnected()) {
            tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
            tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            tvUiVersion.setText(Settings.bracelet().getString("key_ui_version", ""));
        }
        if (!BraceletManager.getManager().isConnected()) {
            vMask.setVisibility(View.VISIBLE);
            tvConnStatus.setText(R.string.connecting1);
        } else {
            tvConnStatus.setText(R.string.connected);
        }
        if (BraceletManager.getManager().getCmdSender() != null) {
            AvailableFunctions availableFunctions = BraceletManager.getManager().getCmdSender().getAvailableFunctions();
            timStyleRootView.setVisibility(availableFunctions.availableTimeStyle() ? View.VISIBLE : View.GONE);
            displayItemRootView.setVisibility(availableFunctions.availableDisplayList() ? View.VISIBLE : View.GONE);
            longSitRootView.setVisibility(availableFunctions.availableLongSit() ? View.VISIBLE : View.GONE);
            allDayHeartRootView.setVisibility(availableFunctions.availableAllDayCheckHeart() ? View.VISIBLE : View.GONE);
            notRemindRootView.setVisibility(availableFunctions.availableNotRemind() ? View.VISIBLE : View.GONE);
            // The WeChat Sports entry needs both the band feature and a Chinese locale.
            tvWechatSports.setVisibility(availableFunctions.availableWechatSports()
                && ContextUtil.isZh(getApplicationContext()) ? View.VISIBLE : View.GONE);
            gYzhiRootView.setVisibility(availableFunctions.availableSportsUnit() ? View.VISIBLE : View.GONE);
            uiUpdateRootView.setVisibility(availableFunctions.availableUIupdate() ? View.VISIBLE : View.GONE);
            // A band without unit support is stored as metric, so the next initData shows metric
            // and an unchecked unit switch.
            if (!availableFunctions.availableSportsUnit()) {
                Settings.bracelet().putInt("key_gy_zhi_switch", SportsUnitMode.METRIC.ordinal());
            }
            dinkWaterRootView.setVisibility(availableFunctions.availableDinkWater() ? View.VISIBLE : View.GONE);
            hourModeRootView.setVisibility(availableFunctions.availableHourMode() ? View.VISIBLE : View.GONE);
            if (availableFunctions.availableWeather()) {
                tvWeatherCity.setText(ContextUtil.getCity(getApplicationContext()));
                weatherRootView.setVisibility(View.VISIBLE);
            } else {
                weatherRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only removes the callbacks registered in addCallbacks.
     */
    private void unbindService() {
        removeCalbacks();
    }

    /**
     * Sends thirteen read commands. Each reply comes back asynchronously through its matching
     * on...Received method. Nothing is sent when there is no command sender.
     */
    private void readAllStatus() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readAllDayHeartrate();
            BraceletManager.getManager().getCmdSender().readClock();
            BraceletManager.getManager().getCmdSender().readLongsit();
            BraceletManager.getManager().getCmdSender().readNoticeWays();
            BraceletManager.getManager().getCmdSender().readGestureEnable();
            BraceletManager.getManager().getCmdSender().readDisplayItems();
            BraceletManager.getManager().getCmdSender().readTimeStyle();
            BraceletManager.getManager().getCmdSender().readNotRemind();
            BraceletManager.getManager().getCmdSender().readHeartrateAlarm();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportsUnit();
            BraceletManager.getManager().getCmdSender().readDrinkWaterAlarm();
        }
    }

    /**
     * Registers this activity under fifteen event names. Each string equals the name of a public
     * method of this class, and removeCalbacks must list the same strings, spelled the same, to
     * undo each registration.
     */
    private void addCallbacks() {
        BraceletManager.getManager().addCallback("onBonded", this);
        BraceletManager.getManager().addCallback("onClockReceived", this);
        BraceletManager.getManager().addCallback("onLongsitReceived", this);
        BraceletManager.getManager().addCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().addCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().addCallback("onNotRemindReceied", this);
        BraceletManager.getManager().addCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().addCallback("onAlldayHeartrateReceived", this);
    }

    /**
     * Mirrors addCallbacks name for name, so no registration is left behind after onDestroy.
     */
    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onBonded", this);
        BraceletManager.getManager().removeCallback("onClockReceived", this);
        BraceletManager.getManager().removeCallback("onLongsitReceived", this);
        BraceletManager.getManager().removeCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().removeCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().removeCallback("onNotRemindReceied", this);
        BraceletManager.getManager().removeCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().removeCallback("onAlldayHeartrateReceived", this);
    }

    /**
     * Runs on the UI thread because it changes views. It re-runs initViewStatus, so feature rows
     * are shown or hidden now that the band is bonded, then closes any progress dialog and hides
     * the mask.
     */
    public void onBonded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViewStatus();
                tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
                DialogUtil.closeProgress();
                vMask.setVisibility(View.GONE);
                tvConnStatus.setText(R.string.connected);
                tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            }
        });
    }

    /**
     * Replaces the stored alarms with the band's list: all clock rows are deleted, then one row is
     * saved per alarm. A failed delete is only logged, and saving still goes ahead.
     */
    public void onClockReceived(final List<Alarm> alarmList) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    DataSupport.deleteAll(ClockRowItem.class);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                for (Alarm alarm : alarmList) {
                    ClockRowItem clockRowItem = new ClockRowItem();
                    clockRowItem.initClock(alarm);
                    clockRowItem.save();
                }
            }
        });
    }

    /**
     * The switch is stored as a SwithMode ordinal. A reported duration of 0 is stored as 30, so 0
     * becomes 30 and 15 stays 15.
     */
    public void onAlldayHeartrateReceived(SwithMode enable, int duration) {
        Settings.bracelet().putInt("key_alldayheartrate_switch", enable.ordinal());
        Settings.bracelet().putInt("key_alldayheartrate_duration", duration == 0 ? 30 : duration);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The whole Longsit object is stored under key_longsit; nothing on this screen displays it.
     */
    public void onLongsitReceived(final Longsit longsit) {
        Settings.bracelet().putObject("key_longsit", longsit);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Both modes are stored as ordinals and nothing on this screen changes.
     */
    public void onNoticeWaysReceived(SwithMode vibrate, SwithMode screen) {
        Settings.bracelet().putInt("key_vibrate", vibrate.ordinal());
        Settings.bracelet().putInt("key_screen", screen.ordinal());
    }

    /**
     * Both gesture modes are stored, but only the hand-up switch is shown, set on the UI thread.
     */
    public void onGestureSwitchReceived(final SwithMode handUpEnable, SwithMode wristMode) {
        Settings.bracelet().putInt("key_handup", handUpEnable.ordinal());
        Settings.bracelet().putInt("key_wrist", wristMode.ordinal());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switchHandup.setChecked(handUpEnable == SwithMode.ON);
            }
        });
    }

    /**
     * The list is stored as an object under key_display. This screen does not display it.
     */
    public void onDisplayItemsReceived(List<DisplayItem> displayItems) {
        Settings.bracelet().putObject("key_display", displayItems);
    }

    /**
     * The list is stored as an object under key_time_style. This screen does not display it.
     */
    public void onTimeStyleReceived(List<TimeStyleItem> timeStyleItems) {
        Settings.bracelet().putObject("key_time_style", timeStyleItems);
    }

    /**
     * The NotRemind object is stored under key_notremind. This screen does not display it.
     */
    public void onNotRemindReceied(final NotRemind notRemind) {
        Settings.bracelet().putObject("key_notremind", notRemind);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * The switch is stored as an ordinal and the threshold as a plain int. Neither is shown on
     * this screen.
     */
    public void onHeartrateAlarmReceived(SwithMode isOn, int heartrate) {
        Settings.bracelet().putInt("key_heartratealarm_switch", isOn.ordinal());
        Settings.bracelet().putInt("key_heartratealarm_value", heartrate);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * The target is stored immediately and shown on the UI thread, so initData and the target
     * picker both start from the band's value.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.valueOf(target));
            }
        });
    }

    /**
     * The message switch list is stored as an object under key_msg_switch. This screen does not
     * display it.
     */
    public void onMessageSwitchReceived(List<MsgSwith> msgList) {
        Settings.bracelet().putObject("key_msg_switch", msgList);
    }

    /**
     * START replaces the label with the start-sync text and FINISH writes the current time into
     * the sync-time text. Any other status leaves the label unchanged.
     */
    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == SyncStatusMode.START) {
                    tvSyncTime.setText(getResources().getString(R.string.start_sync));
                } else if (status == SyncStatusMode.FINISH) {
                    tvSyncTime.setText(getResources().getString(R.string.sync_time, TimeUtils.getTimeHHmmAtTimes()));
                }
            }
        });
    }

    /**
     * Mirrors the gyzhi click: imperial checks the switch. The reported ordinal is stored on the
     * UI thread, matching the 1/0 value that initData reads.
     */
    public void onSportsUnitReceived(final SportsUnitMode sportsUnit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isImperial = sportsUnit == SportsUnitMode.IMPERIAL;
                switchGYzhi.setChecked(isImperial);
                tvGYzhi.setText(isImperial ? R.string.imperial : R.string.metric);
                Settings.bracelet().putInt("key_gy_zhi_switch", sportsUnit.ordinal());
            }
        });
    }

    /**
     * The alarm state is stored as an ordinal and nothing on this screen changes.
     */
    public void onDrinkWaterAlarmReceiver(SwithMode enable) {
        Settings.bracelet().putInt("key_dink_water_alarm", enable.ordinal());
    }

    /**
     * Step-target picker with no wrap-around, running from 1000 to 30000 in steps of 1000. Its
     * start index is (current target − 1000) / 1000, so 5000 opens at index 4. Confirm maps the
     * index back, so index 4 gives 1000 + 4 × 1000 = 5000. The label always updates, but the
     * target is sent and stored only when a command sender exists.
     */
    private void showTargetDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView txtTitle = (TextView) view.findViewById(R.id.dialog_title);
        txtTitle.setText(getString(R.string.setting_target));
        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
        ArrayList<String> data = new ArrayList<>();
        final int step = 1000;
        // (30000 − 1000) / 1000 + 1 gives 30 entries in the picker.
        int maxStep = 30000;
        for (int i = MIN_STEP; i <= maxStep; i += step) {
            data.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(data);
        try {
            // If the label is not a number, the exception is only logged and the picker keeps its
            // default position.
            loopView.setCurrentPosition((Integer.parseInt(tvTarget.getText().toString()) - MIN_STEP) / step);
        } catch (Exception e) {
            e.printStackTrace();
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int target = MIN_STEP + loopView.getSelectedItem() * step;
                tvTarget.setText(String.valueOf(target));
                dialog.dismiss();
                if (BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().setSportTarget(target);
                    Settings.bracelet().putInt("key_target", target);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the weather for a city and forwards it to the band. It goes ahead only on a String
     * response with retCode 0, a non-empty data array, and a first element that has a "content"
     * field. pm25 and currTemp become 0 when absent, because optInt defaults to 0.
     */
    public static void getWeather(final String city) {
        NetWorkManager.getInstance().getWeather(city, new RequestCallback() {

            @Override
            public void onSuccess(Object response) {
                if (response == null || !(response instanceof String))
                    return;
                try {
                    JSONObject json = new JSONObject((String) response);
                    if (!json.has("retCode") || json.getInt("retCode") != 0 || !json.has("data"))
                        return;
                    JSONArray data = json.getJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // getString returns the first element as text, which is then parsed again
                        // into its own JSONObject.
                        String firstItem = data.getString(0);
                        JSONObject weatherJson = new JSONObject(firstItem);
                        if (!weatherJson.has("content"))
                            return;
                        int aqi = weatherJson.optInt("pm25");
                        int currentTemp = weatherJson.optInt("currTemp");
                        String content = weatherJson.optString("content");
                        // The TypeToken keeps the WeatherBean element type, so Gson builds a typed
                        // list. An empty list sends nothing to the band.
                        List<WeatherBean> weatherBeans = new Gson().fromJson(content, new TypeToken<List<WeatherBean>>(){}.getType());
                        if (weatherBeans != null && weatherBeans.size() > 0) {
                            BraceletManager.getManager().getCmdSender().sendWeather(city, currentTemp, aqi, weatherBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError err) {
            }
        });
    }
}
