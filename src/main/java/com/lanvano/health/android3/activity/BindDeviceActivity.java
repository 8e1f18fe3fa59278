/*
 * Scans for Bluetooth LE bands, lists them by signal strength and binds the one the user taps.
 * onCreate starts scanning and runs the permission and location checks. Results accepted by the
 * filter in startScanBle go through addScannedDevice into mList, which BLeAdapter renders. Tapping
 * a row stops the scan, connects through BraceletManager and, at the same time, posts the bind
 * request to the server in rquesteBindHttp. Completion arrives as EventBus events:
 * onDeviceConnected switches to the tap-band prompt, and onBindReceived either finishes the screen
 * or returns to the list, while a Bluetooth state receiver sends the user home when the adapter
 * turns off.
 */
package com.lanvano.health.android3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.imp.BLEService;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.DeviceBean;
import com.lanvano.health.android3.entity.DeviceModelBean;
import com.lanvano.health.android3.entity.DeviceSortBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindDeviceActivity extends BaseActivity implements OnScannerDeviceListener, View.OnClickListener {
    public static final String EXTRA_MODEL_NAME = "extra_name";
    public static final String EXTRA_CODE = "extra_code";
    public static final String EXTRA_FILTER_VALUE = "extra_filter_value";
    private static final int NO_RSSI = -1000;
    /**
     * Assigned to a device's rssi when the user selects it in onDeviceSelected.
     */
    private static final int CONNECT_RSSI = 23;
    private static final boolean DEVICE_IS_BONDED = true;
    private static final boolean DEVICE_NOT_BONDED = false;

    private BluetoothAdapter mBluetoothAdapter;
    private RecyclerView recyclerView;
    private TextView title_tv, subtitle_tv;
    private View band_iv;
    private ImageView ivSearch;
    private AnimationDrawable animationDrawable;
    private BLeAdapter mAdapter;
    private Scanner mScanner;
    private List<ExtendedBluetoothDevice> mList = new ArrayList<>();
    private String filterValue, code, deviceName, deviceAddr;
    private boolean isDeviceBonded;
    private int filterType;
    /**
     * Set on the first permission request, so requstPermissions asks the user at most once per
     * activity instance.
     */
    private boolean hasRequestComAuth;
    private String[] authComArr = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_PRIVILEGED};

    /**
     * Orders devices by descending getRssiLevel bucket, so stronger signals come first. Devices in
     * the same bucket compare equal; for example, -55 and -60 both give 4 and keep their relative
     * order under Collections.sort.
     */
    private Comparator comparator = new Comparator<ExtendedBluetoothDevice>() {
        @Override
        public int compare(ExtendedBluetoothDevice o1, ExtendedBluetoothDevice o2) {
            return getRssiLevel(o2.rssi) - getRssiLevel(o1.rssi);
        }
    };

    /**
     * Returns false as soon as any entry of authComArr is not granted to this package, so true
     * means every listed permission is held.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On API 23 and later the chain is: request permissions once, then require a location
     * provider, then scan. Below 23 it scans directly. When permissions are missing but were
     * already requested, this does nothing, and onRequestPermissionsResult continues the chain.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCompletePhoneAuth()) {
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    DebugLogger.d(TAG, "requstPermissions " + authComArr);
                    requestPermissions(authComArr, 1);
                }
            } else if (!isOpenGps()) {
                openGPS();
            } else {
                startScanBle();
            }
        } else {
            startScanBle();
        }
    }

    /**
     * Opens the system location settings with request code 0. The scan starts at once rather than
     * after the user returns.
     */
    private void openGPS() {
        startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
        startScanBle();
    }

    /**
     * Accepted results go to this activity's onScanResult. Any exception thrown by startScan is
     * printed and swallowed.
     */
    private void startScanBle() {
        try {
            mScanner.startScan(new BluetoothDeviceFilter() {
                @Override
                public boolean accept(ExtendedBluetoothDevice device) {
                    try {
                        // Devices with no BluetoothDevice or no advertised name are never shown.
                        if (device.device == null || TextUtils.isEmpty(device.name)) {
                            return false;
                        } else {
                            // Known models come from the in-memory user list first, falling back
                            // to the list cached in Settings.
                            List<DeviceSortBean> listsort = UserBean.getInstance().deviceSortList;
                            if (listsort == null || listsort.size() == 0) {
                                listsort = (List<DeviceSortBean>) Settings.bracelet().getObject("key bracelet_device_list");
                            }
                            // Accepts a device when its name equals the bloothname of any model in
                            // any category. Null categories and blank names are skipped, and a
                            // non-empty list with no match falls through to rejection.
                            if (listsort != null && listsort.size() > 0) {
                                for (DeviceSortBean deviceSortBean : listsort) {
                                    if (deviceSortBean.list == null) {
                                        continue;
                                    }
                                    for (DeviceModelBean deviceModelBean : deviceSortBean.list) {
                                        if (deviceModelBean == null || TextUtils.isEmpty(deviceModelBean.bloothname)) {
                                            continue;
                                        }
                                        if (deviceModelBean.bloothname.equals(device.name)) {
                                            return true;
                                        }
                                    }
                                }
                            } else {
                                // no known models: accept devices advertising the bracelet service
                                return compareUUID(device, "0000fba0-0000-1000-8000-00805f9b34fb");
                            }
                        }
                    } catch (Exception e) {
                        // A filter error rejects the device instead of propagating into the
                        // scanner.
                        e.printStackTrace();
                    }
                    return false;
                }
            }, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats location as on when either the GPS or the network provider is enabled.
     */
    private boolean isOpenGps() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues to the location check and scan whether or not the permissions were granted;
        // the results are only logged.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                DebugLogger.d(TAG, "onRequestPermissionsResult permission=" + permissions[i] + " result=" + result);
            }
            if (!isOpenGps()) {
                openGPS();
            } else {
                startScanBle();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        setStatusBarHeight();
        // Registered here and unregistered in onDestroy. The subscribers below receive connection
        // and bind events on the main thread.
        EventBus.getDefault().register(this);
        filterValue = getIntent().getStringExtra(EXTRA_FILTER_VALUE);
        code = getIntent().getStringExtra(EXTRA_CODE);

        band_iv = findViewById(R.id.band_iv);
        recyclerView = (RecyclerView) findViewById(R.id.devicelist);
        title_tv = (TextView) findViewById(R.id.title_tv);
        subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);
        ivSearch = (ImageView) findViewById(R.id.search_iv);
        animationDrawable = (AnimationDrawable) ivSearch.getDrawable();
        // The search animation runs until changeView stops it, which happens on the first scan
        // result.
        animationDrawable.start();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        DebugLogger.d(TAG, "BluetoothAdapter=" + mBluetoothAdapter);
        mScanner = Scanner.getInstance();
        // Scanning may start here and again through requstPermissions below, when permissions and
        // location are already available.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            startScanBle();
        }
        requstPermissions();
        recyclerView.setAdapter(mAdapter = new BLeAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // finish() does not end onCreate. On devices without BLE the receiver is therefore still
        // registered, and onDestroy still has it to unregister.
        ensureBLESupported();
        registerRecever();
    }

    private void ensureBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanning stops before the receiver and EventBus registrations from onCreate are
        // released.
        mScanner.stopScan();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * indexOf relies on ExtendedBluetoothDevice.equals to recognise a repeat result. A repeat
     * updates rssi in place with a payload, so only the signal icon rebinds and the row keeps its
     * position. A new device triggers a full re-sort and redraw.
     */
    private void addScannedDevice(final ExtendedBluetoothDevice device) {
        // Every result switches to the list view, which also stops the search animation.
        changeView(1);
        int id = mList.indexOf(device);
        if (id >= 0) {
            mList.get(id).rssi = device.rssi;
            mAdapter.notifyItemChanged(id, "update rssi");
        } else {
            // Results arrive on the main thread (onScanResult), where the list and its adapter are
            // touched.
            mList.add(device);
            Collections.sort(mList, comparator);
            mAdapter.notifyDataSetChanged();
        }
        // Logs every result, whether it refreshed an existing row or added a new one.
        DebugLogger.d("addBondedDevice", "namech=" + device.device.getName() + " address=" + device.device.getAddress());
    }

    /**
     * Stops scanning first so the list stops changing before connecting. The progress dialog stays
     * up until onDeviceConnected, onBindReceived or a bind failure closes it.
     */
    private void onDeviceSelected(final ExtendedBluetoothDevice device) {
        mScanner.stopScan();
        device.isBonded = DEVICE_IS_BONDED;
        device.rssi = CONNECT_RSSI;
        BLEService.UserDisconnectedFlag = false;
        connetion(device);
        DialogUtil.showProgress(this, R.string.connecting);
    }

    /**
     * Records the name and address for the bind request and for requestWxqrcode. Stores under
     * key_is_need_pair whether the device matches the second service UUID. Then it starts the
     * connection and the server bind together, so the HTTP result does not gate the connection.
     */
    private void connetion(final ExtendedBluetoothDevice device) {
        deviceName = device.name;
        deviceAddr = device.address;
        boolean isNeedPair = BluetoothDeviceFilter.compareUUID(device, "00001812-0000-1000-8000-00805f9b34fb");
        Settings.bracelet().putBoolean("key_is_need_pair", isNeedPair);
        BraceletManager.getManager().connect(device.device);
        rquesteBindHttp(deviceAddr);
        DebugLogger.d("Bond", "[service]  connect");
    }

    /**
     * Flag 1 shows the device list and flag 2 hides it and shows the tap-band prompt. Any other
     * value only stops the animation and hides the search icon.
     */
    private void changeView(int flag) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        ivSearch.setVisibility(View.GONE);
        if (flag == 1) {
            recyclerView.setVisibility(View.VISIBLE);
            band_iv.setVisibility(View.GONE);
            title_tv.setText(R.string.select_ble_device);
            subtitle_tv.setText("");
        } else if (flag == 2) {
            recyclerView.setVisibility(View.GONE);
            band_iv.setVisibility(View.VISIBLE);
            title_tv.setText(R.string.click_band);
            subtitle_tv.setText(R.string.click_band_detail);
        }
    }

    @Override
    public void onScannerStatus(ScannerStatus status) {
    }

    @Override
    public void onScanResult(final ExtendedBluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addScannedDevice(device);
            }
        });
    }

    @Override
    public void onScanFailure(String message) {
    }

    @Override
    public void onClick(View v) {
        // Leaving through the back button drops any connection made from this screen.
        if (v.getId() == R.id.back_btn){
            BraceletManager.getManager().disconnect();
            finish();
        }
    }

    /**
     * Connected means the link is up but not yet bound, so the user is asked to tap the band.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected device) {
        DialogUtil.closeProgress();
        changeView(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc onBind) {
        // Set before any branch, so bindSucc can finish the screen from here on.
        isDeviceBonded = true;
        DialogUtil.closeProgress();
        // On SUCCESS the connected address is stored as bonded in Settings. WAIT leaves the screen
        // as it is apart from the closed dialog. Any other result shows a toast and returns to the
        // list.
        if (onBind.result == ResultMode.SUCCESS) {
            String mac = BraceletManager.getManager().getDeviceAddress();
            Settings.bracelet().putBoolean(mac, DEVICE_IS_BONDED);
            DebugLogger.d(TAG, "onBindReceived is binded");
            bindSucc();
        } else if (onBind.result == ResultMode.WAIT) {
        } else {
            ToastUtils.show(getApplicationContext(), R.string.bind_fail, Toast.LENGTH_SHORT);
            changeView(1);
        }
    }

    /**
     * Sends the user home when Bluetooth is turning off or is off. A missing state extra reads as
     * 0 and matches neither state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_TURNING_OFF ||
                        state == BluetoothAdapter.STATE_OFF) {
                    ActivityCollector.forwardToHome();
                }
            }
        }
    };

    /**
     * Acts only once isDeviceBonded is true, and only onBindReceived sets it; before that, the
     * call does nothing.
     */
    private void bindSucc() {
        if (isDeviceBonded) {
            finish();
            ActivityCollector.forwardToHome();
            ToastUtils.showSuccShort(getApplicationContext(), R.string.bind_succ);
        }
    }

    /**
     * Shows the message if there is one, clears the stored last connected name and address,
     * disconnects, and returns to the device list so the user can pick again.
     */
    private void bindFail(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(getApplicationContext(), msg, 0);
        }
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        BraceletManager.getManager().disconnect();
        changeView(1);
    }

    /**
     * Without a network connection this fails at once. A retCode of "0" connects the device; any
     * other code, or a non-string or unparsable response, goes through bindFail.
     */
    private void requestCheckDeviceByMac(final BluetoothDevice device) {
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            bindFail(getString(R.string.bind_fail));
            return;
        }
        DebugLogger.d(TAG, "requestCheckDeviceByMac address=" + device.getAddress());
        NetWorkManager.getInstance().checkDeviceByMac(device.getAddress(), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                if (o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        String retCode = jsonObject.optString("retCode");
                        String msg = jsonObject.optString("message");
                        if ("0".equals(retCode)) {
                            jsonObject.optString("data");
                            BraceletManager.getManager().connect(device);
                        } else {
                            DialogUtil.closeProgress();
                            bindFail(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindFail(getString(R.string.bind_fail));
                    }
                } else {
                    bindFail(getString(R.string.bind_fail));
                }
            }

            @Override
            public void onFail(ServerError e) {
                bindFail(getString(R.string.bind_fail));
            }
        });
    }

    private void rquesteBindHttp(String address) {
        // Looks up the model by the stored last connected name, which the row click has just
        // saved, and falls back to deviceName when that name is unset.
        String namech = Settings.bracelet().getString("key_latst_connected_name", deviceName);
        List<DeviceSortBean> listsort = UserBean.getInstance().deviceSortList;
        if (listsort == null || listsort.size() == 0) {
            listsort = (List<DeviceSortBean>) Settings.bracelet().getObject("key bracelet_device_list");
        }
        // model code of the first model whose bluetooth name matches
        String devicetypecode = null;
        // Null inner lists are skipped, as in the scan filter.
        if (listsort != null) {
            // The labeled break leaves both loops at the first matching model. If two categories
            // both list the name, the first category's code is used.
            search:
            for (DeviceSortBean deviceSortBean : listsort) {
                if (deviceSortBean.list == null) {
                    continue;
                }
                for (DeviceModelBean deviceModelBean : deviceSortBean.list) {
                    if (!namech.equals(deviceModelBean.bloothname)) {
                        continue;
                    }
                    devicetypecode = deviceModelBean.code;
                    break search;
                }
            }
        }
        // Needs both a resolved model code and a network connection. Otherwise the address is
        // stored as not bonded and bindSucc is called, which finishes the screen only if a bind
        // event has already arrived.
        if (!TextUtils.isEmpty(devicetypecode) && ContextUtil.isNetworkAvailable(getApplicationContext())) {
            // Saved under key_bracelet_code before the request is sent, whatever its outcome.
            Settings.bracelet().putString("key_bracelet_code", devicetypecode);
            DebugLogger.d(TAG, "rquesteBindHttp namech=" + namech + " address=" + address);
            final String finalDevicetypecode = devicetypecode;
            NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, address, namech, devicetypecode, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                    if (o instanceof String) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) o);
                            String retCode = jsonObject.optString("retCode");
                            String msg = jsonObject.optString("message");
                            // A retCode other than "0" closes the progress dialog and reports the
                            // server message through bindFail.
                            if (!"0".equals(retCode)) {
                                DialogUtil.closeProgress();
                                bindFail(msg);
                            } else {
                                // On success the user details are refreshed and the devices
                                // returned as a JSON array in data are appended to the user's
                                // device list. Screen completion still comes from onBindReceived.
                                String data = jsonObject.optString("data");
                                App.getAPP().getUserDetailInfo();
                                if (!TextUtils.isEmpty(data)) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<DeviceBean>>() {
                                    }.getType();
                                    List<DeviceBean> list = gson.fromJson(data, listType);
                                    UserBean.getInstance().deviceList.addAll(list);
                                    if (list != null && list.size() > 0) {
                                        // Only the first returned device is checked. A wxqrcode it
                                        // already carries is saved directly; otherwise
                                        // requestWxqrcode fetches one.
                                        if (TextUtils.isEmpty(list.get(0).wxqrcode)) {
                                            requestWxqrcode(finalDevicetypecode, list.get(0));
                                        } else {
                                            Settings.bracelet().putString("key_wechat_sports", list.get(0).wxqrcode);
                                        }
                                    }
                                } else {
                                    DebugLogger.e("Bond", "Bind band data is empty");
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged, and the screen stays as it is.
                            e.printStackTrace();
                            DebugLogger.e("Bond", "Bind band error");
                        }
                    }
                }

                @Override
                public void onFail(ServerError e) {
                    DebugLogger.e("Bond", "Bind band fail");
                    // A failed request is handled like a rejected bind.
                    bindFail(getString(R.string.bind_fail));
                }
            });
        } else {
            Settings.bracelet().putBoolean(address, DEVICE_NOT_BONDED);
            bindSucc();
        }
    }

    /**
     * Uses deviceAddr, which connetion set. On retCode "0" with a non-empty data object, writes
     * its wxqrcode onto bean, the first parsed DeviceBean, and saves it under key_wechat_sports.
     * Any other outcome, including a failed request, changes nothing.
     */
    private void requestWxqrcode(String finalDevicetypecode, DeviceBean bean) {
        NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid, getPackageName(), deviceAddr, finalDevicetypecode, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        String retCode = jsonObject.optString("retCode");
                        jsonObject.optString("message");
                        if ("0".equals(retCode)) {
                            String data = jsonObject.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject dataObj = new JSONObject(data);
                                String wxqrcode = dataObj.optString("wxqrcode");
                                bean.wxqrcode = wxqrcode;
                                Settings.bracelet().putString("key_wechat_sports", wxqrcode);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {
            }
        });
    }

    class BLeAdapter extends RecyclerView.Adapter<BLeAdapter.MyHolder> {
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.device_list_row, null);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Renders mList in its current order, which the comparator keeps sorted by signal
            // bucket.
            ExtendedBluetoothDevice device = mList.get(position);
            holder.tvName.setText(device.name);
            holder.tvAddress.setText(device.address);
            holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
            holder.ivRssi.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position, List<Object> payloads) {
            // A non-empty payload comes from the rssi update in addScannedDevice and refreshes
            // only the signal icon. An empty payload does a full bind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                ExtendedBluetoothDevice device = mList.get(position);
                holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvAddress;
            ImageView ivRssi;

            public MyHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.name);
                tvAddress = (TextView) itemView.findViewById(R.id.address);
                ivRssi = (ImageView) itemView.findViewById(R.id.rssi);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the device at the holder's current layout position in mList at
                        // click time.
                        int position = getLayoutPosition();
                        ExtendedBluetoothDevice curDev = mList.get(position);
                        // Saves the clicked device's name before onDeviceSelected, so that
                        // rquesteBindHttp looks up the model by this name.
                        Settings.bracelet().putString("key_latst_connected_name", curDev.device.getName());
                        onDeviceSelected(curDev);
                    }
                });
            }
        }
    }

    /**
     * Registers only for adapter state changes; onDestroy unregisters the receiver.
     */
    private void registerRecever() {
        IntentFilter filterMainService = new IntentFilter();
        filterMainService.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filterMainService);
    }

    /**
     * Maps RSSI in dBm to an image level from 5 down to 0 using strict thresholds. For example,
     * -60 is above -65 and gives 4, while exactly -65 gives 3. The level drives both the row icon
     * and the sort order.
     */
    private int getRssiLevel(int rssi) {
        if (rssi > -50) {
            return 5;
        } else if (rssi > -65) {
            return 4;
        } else if (rssi > -75) {
            return 3;
        } else if (rssi > -85) {
            return 2;
        } else if (rssi > -95) {
            return 1;
        } else {
            return 0;
        }
    }
}
