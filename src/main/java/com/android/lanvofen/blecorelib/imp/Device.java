/*
 * Keeps one shared BLE connection to a single device and runs commands over it through the
 * inherited CmdHandler machinery. connect(String) scans for the address first, while
 * connect(String, callback) and the reconnect paths open GATT directly; all of them go through
 * connectGatt. The mGattCallback object turns connection changes into service discovery or
 * reconnection. After services are found, it builds a command sender by reflection from the Config
 * map of service UUID to class name, then forwards reads, writes, notifications and descriptor
 * writes to onRead, onWrite, onNotify and onDescriptor. deviceAddr, bluetoothGatt, mConnState and
 * BLEService.UserDisconnectedFlag are shared by every path: the flag decides whether a disconnect
 * starts the 32 s reconnect loop on the main-looper handler or drops the address and removes the
 * bond.
 */
package com.android.lanvofen.blecorelib.imp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.lanvofen.blecorelib.DeviceControl;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.config.Config;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class Device extends CmdHandler implements
        DeviceControl<CmdCallback>, OnScannerDeviceListener {
    /**
     * Created on the first getManagerInstance call and returned by every later call.
     */
    private static Device managerInstance;

    private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";

    private Object mLock = new Object();

    private Context context;

    BluetoothAdapter mBluetoothAdapter;

    /**
     * Last device handed to connectGatt; it stays set after a disconnect, so it names the target
     * and not a live link.
     */
    private BluetoothDevice DeviceToConnect;

    public String getAddress() {
        return this.deviceAddr;
    }

    /**
     * MAC of the target device, set by connect(String, callback) and connectGatt; only
     * disconnect() clears it, and only for a user disconnect, so while it is non-empty reConnect
     * and link-loss reconnection keep aiming at it.
     */
    private String deviceAddr;

    /**
     * Time of the last connectGatt call, reset to 0 on every connection state change; onScanResult
     * ignores results that arrive within 5000 ms of it.
     */
    private long connectTimestamp;

    /**
     * Interval between reconnect attempts after the first; for example, reConnect fires at 5 s and
     * the loop then tries again at 37 s, 69 s and so on until a connection is made.
     */
    private static final int RECONNECT_TIMEOUT = 32 * 1000;

    private final int MSG_DISCOVER_SERVICES_TIMEOUT = 1;
    private final int MSG_RECONNECT = 2;

    /**
     * Runs on the main looper, so reconnect attempts and the discovery timeout execute on the UI
     * thread whatever thread the GATT callbacks use.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            DebugLogger.i(TAG, "msg == " + msg);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISCOVER_SERVICES_TIMEOUT:
                    disConnectBLE();
                    DebugLogger.e(TAG, "not discovered service uuid");
                    break;

                case MSG_RECONNECT:
                    // Each pass calls connect(String), which starts a scan, and re-posts itself;
                    // the loop ends only when a pass finds the state connected or when connectGatt
                    // is called without autoConnect.
                    if (mConnState != BluetoothGatt.STATE_CONNECTED) {
                        connect(deviceAddr);//尝试回连
                        sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_TIMEOUT);
                    } else {
                        removeMessages(MSG_RECONNECT);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the device as unsupported, asks GATT to disconnect and passes deviceAddr, or failing
     * that the GATT device address, to ContextUtil.removeBond. It neither sets
     * UserDisconnectedFlag nor closes GATT, so the resulting disconnect callback is handled as a
     * link loss.
     */
    public void disConnectBLE() {
        Callbacks.onDeviceNotSupported();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }

        String mac = deviceAddr;
        if (TextUtils.isEmpty(mac) && bluetoothGatt != null) {
            mac = bluetoothGatt.getDevice().getAddress();
        }
        ContextUtil.removeBond(mac);
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static Device getManagerInstance(Context context) {
        if (managerInstance == null) {
            managerInstance = new Device(context);
        }
        return managerInstance;
    }

    private Device(Context context) {
        super();
        setContext(context);
        mBluetoothAdapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothDevice getDeviceToConnect() {
        return DeviceToConnect;
    }

    public void setDeviceToConnect(BluetoothDevice deviceToConnect) {
        DeviceToConnect = deviceToConnect;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    private void playNotification(Context context) {
        DebugLogger.d(TAG,"playNotification");
        if (context != null) {
            try {
                final Ringtone notification = getNotification(context);
                if (notification != null)
                    notification.play();
            } catch (Exception e) {
                DebugLogger.e(TAG,"playNotification");
            }
        }
    }

    private Ringtone getNotification(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return RingtoneManager.getRingtone(context, notification);
    }

    /**
     * The gattCallback argument is not used here: connectGatt always registers mGattCallback. When
     * the adapter is off, the GATT reference is dropped without being closed.
     */
    @Override
    public void connect(BluetoothDevice device,
                        BluetoothGattCallback gattCallback) {
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }
        handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
        //重置用户断开标志位
        BLEService.UserDisconnectedFlag = false;
        if (context != null) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                connectGatt(device, false);
            } else {
                bluetoothGatt = null;
            }
        }
    }

	@Override
	public void connect(String mac, BluetoothGattCallback gattCallback) {
		// Rejects an empty address and the two short all-zero forms before any connection state is
		// touched.
		if (TextUtils.isEmpty(mac) || "00:00".equals(mac) || "00:00:00:00".equals(mac)) {
			return;
		}
		handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
		//重置用户断开标志位
		BLEService.UserDisconnectedFlag = false;
		deviceAddr = mac;
		// Connects directly without scanning, unlike connect(String).
		connectGatt(mBluetoothAdapter.getRemoteDevice(deviceAddr), false);
	}
	
    /**
     * Finds the device by scanning before it connects. Below Android O, the Scanner filter keeps
     * only devices whose address matches mac and reports them to this object's onScanResult; on O
     * and later, startScan26 is given the context and mac. If the adapter is missing or off, any
     * existing GATT is closed instead.
     */
    public void connect(String mac) {
        try {
            if (TextUtils.isEmpty(mac))
                return;

            if (mBluetoothAdapter == null
                    || !mBluetoothAdapter.isEnabled()) {
                closeBluetoothGatt();
                return;
            }

            if (context == null) {
                return;
            }

            if (mBluetoothAdapter.isEnabled()) {
                DebugLogger.d(TAG,"connect DeviceToConnect=" + DeviceToConnect);
                if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.O){
                    Scanner.getInstance().startScan(new BluetoothDeviceFilter() {
                        @Override
                        public boolean accept(ExtendedBluetoothDevice device) {
                            return compareMac(device, mac);
                        }
                    }, this);
                }else{
                    Scanner.getInstance().startScan26(context, mac);
                }
            }
            
            DebugLogger.d(TAG,"connect bluetoothGatt=" + bluetoothGatt);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false and schedules nothing while a DfuUpdate instance exists. Otherwise, when an
     * address is known, it restarts the reconnect loop with its first attempt after 5 s.
     */
    public boolean reConnect() {
        DfuUpdate dfuUpdate_ = DfuUpdate.getDfuUpdate();
        if (dfuUpdate_ != null) {
            return false;
        }
        if (!TextUtils.isEmpty(deviceAddr)) {
            handler_.removeMessages(MSG_RECONNECT);
            handler_.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
            return true;
        }
        return false;
    }

    /**
     * Returns true for exactly one device model string.
     */
    private boolean readPhoneModel() {
        String model = Build.MODEL;
        Log.e("Device","model:" + model);
        if ("HUAWEI MLA-AL10".equals(model)) {
            return true;
        }

        return false;
    }

    /**
     * Each branch returns 32000 ms, so the model checks do not change the result.
     */
    private int getReconnectTimeout() {
        String model = Build.MODEL;
        if ("OPPO R9s".equals(model)) {
            return RECONNECT_TIMEOUT;
        }
        if ("HUAWEI MLA-AL10".equals(model)) {
            return 32 * 1000;
        }

        return RECONNECT_TIMEOUT;
    }

    /**
     * Left-pads with zeros up to maxLen, so "12" with maxLen 4 gives "0012". A longer string is
     * cut to its last 8 characters whatever maxLen is, so "ABCDEFGHIJ" with maxLen 6 gives
     * "CDEFGHIJ".
     */
    private String formatString(String str, int maxLen) {

        StringBuffer sb = new StringBuffer(str);

        int strLen = str.length();

        if (strLen <= maxLen) {
            for (int i = (maxLen - 1); i >= strLen; i--) {
                sb.insert(0, '0');
            }
        } else if (strLen > maxLen) {
            sb.delete(0, strLen);
            for (int i = strLen - 8; i < strLen; i++) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                            final int newState) {
            // Repeated reports of the current state are dropped, and connectGatt's -1 marker makes
            // sure the first real state after an attempt is always processed.
            if (mConnState == newState)
                return;

            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=" + status + " newState=" + newState);
            // Zeroing the timestamp lets the next scan result connect at once instead of waiting
            // out the 5 s guard.
            connectTimestamp = 0;
            clear();
            mConnState = newState;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                DebugLogger.d("onConnectionStateChange", "DeviceControl connected");
                setBluetoothGatt(gatt);
                if (mBluetoothAdapter.isEnabled()) {
                    DebugLogger.d("onConnectionStateChange", "discoverServices");
                    // The result arrives in onServicesDiscovered.
                    gatt.discoverServices();
                    handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                DebugLogger.d("onConnectionStateChange", "DeviceControl disconnected");
                // A user-requested disconnect uses up the flag once and does not reconnect.
                if (BLEService.UserDisconnectedFlag) {
                    BLEService.UserDisconnectedFlag = false;
                } else {
                    if (!TextUtils.isEmpty(deviceAddr)) {
                        if (mBluetoothAdapter.isEnabled()) {
                            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddr);
                            // Reconnects with autoConnect true, which leaves any pending
                            // MSG_RECONNECT in place. connectGatt goes ahead because mConnState
                            // has just been set to disconnected.
                            connectGatt(device, true);
                        }
                    }
                   // Every manufacturer except "samsung" gets the reflective GATT cache refresh.
                   if(!Build.MANUFACTURER.equals("samsung")){
                       refreshDeviceCache(gatt);
                   }

                    // The link-loss callback fires only while BLEService.LINKLOSS is false.
                    if (!BLEService.LINKLOSS){
                        Callbacks.onLinklossOccur();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLogger.e("onConnectionStateChange", "onServicesDiscovered success!!!");
                // Any DFU instance still present is destroyed once a normal service set is
                // discovered.
                DfuUpdate dfuUpdate = DfuUpdate.getDfuUpdate();
                if(dfuUpdate != null){
                    dfuUpdate.destroy();
                }

                HashMap<UUID, String> configs = Config.getConfigs();
                Set<UUID> keys = configs.keySet();
                // Only the first UUID whose service the device exposes is used, and the loop
                // breaks even when creating the sender fails. HashMap order is not defined, so if
                // several configured services are present, which one wins depends on iteration
                // order.
                for (UUID key : keys) {
                    if (gatt.getService(key) != null) {
                        handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
                        String className = configs.get(key);
                        try {
                            // 通过反射实例化命令发送对象
                            Class<?> claz = Class.forName(className);
                            // The configured class needs a public constructor that takes a single
                            // Device argument; getConstructor only finds public constructors.
                            Constructor<?> constructor = claz
                                .getConstructor(Device.class);
                            constructor.setAccessible(true);
                            cmdSender = (CmdSend) constructor.newInstance(
                                Device.this);
                            Callbacks.setCmdSender(cmdSender);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                // Runs after every successful discovery, even when no configured service matched
                // and no sender was created.
                Callbacks.onDeviceConnected();
            } else {
                DebugLogger.e(TAG, "onServicesDiscovered error!!!");
                disConnectBLE();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            onRead(characteristic, status);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, int status) {
            String log = "onCharacteristicWrite status:" + status
                + "  uuid:" + characteristic.getUuid().toString() + "\n"
                + debug(characteristic.getValue());
            DebugLogger.e(TAG, log);
            // Success and insufficient authentication both continue on; any other status
            // disconnects, which also starts the reconnect loop unless the user flag is set, and
            // reports ERROR_WRITE_CHARACTERISTIC. onWrite still runs after every status.
            switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                final int state = gatt.getDevice().getBondState();
                break;
            default:
                disconnect();
                Callbacks.onError("ERROR_WRITE_CHARACTERISTIC", status);
                break;
            }
            onWrite(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            onNotify(characteristic);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, int status) {
            String log = "onDescriptorWrite status:" + status;
            DebugLogger.e(TAG, log);
            // Handled the same way as characteristic writes: any status other than success or
            // insufficient authentication disconnects and reports the error, and onDescriptor
            // always runs afterwards.
            switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                break;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                final int state = gatt.getDevice().getBondState();
                break;
            default:
                disconnect();
                Callbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
                DebugLogger.e(TAG, ERROR_WRITE_DESCRIPTOR + " (" + status + ")");
                break;
            }
            onDescriptor(descriptor, status);

        }

    };

    @Override
    public BluetoothGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * The state is set to disconnected at once so connectGatt can start again. The address is read
     * before deviceAddr may be cleared, so removeBond still gets a MAC for a user disconnect;
     * otherwise a reconnect is scheduled 32 s later.
     */
    @Override
    public void disconnect() {
        DebugLogger.d(TAG,"Disconnecting device UserDisconnectedFlag=" + BLEService.UserDisconnectedFlag);
        mConnState = BluetoothProfile.STATE_DISCONNECTED;
        String mac = deviceAddr;
        if (TextUtils.isEmpty(mac) && bluetoothGatt != null) {
            mac = bluetoothGatt.getDevice().getAddress();
        }

        if (BLEService.UserDisconnectedFlag) {
            //清除mac
            deviceAddr = null;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        closeBluetoothGatt();
        Callbacks.onDeviceDisconnected();
        handler_.removeMessages(MSG_RECONNECT);
        if (!BLEService.UserDisconnectedFlag) {
            handler_.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_TIMEOUT);
        } else {
            ContextUtil.removeBond(mac);
        }
    }

    /**
     * Writes each byte as two uppercase hex digits followed by a comma; for example, {0x0A, (byte)
     * 0xFF} gives "0A,FF,".
     */
    public static String debug(final byte[] data) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final byte byteChar : data) {
            stringBuilder.append(String.format("%02X,", byteChar & 0xff));
        }
        return stringBuilder.toString();
    }

    /**
     * Looks up a public no-argument method named refresh by reflection and invokes it; any
     * exception, including the method being absent, is swallowed.
     */
    protected void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod(
                "refresh", new Class[0]);
            if (localMethod != null) {
                localMethod.invoke(localBluetoothGatt, new Object[0]);
                return;
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Disconnect and close sit in separate try blocks so close still runs if disconnect throws.
     * The reference is then nulled, so the next connectGatt creates a new GATT.
     */
    @Override
    public void closeBluetoothGatt() {
        DebugLogger.d("ScanResult111","start closeBluetoothGatt");
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        } catch (Exception e1){
        }
        try {
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
        } catch (Exception e){
        }
        bluetoothGatt = null;
    }

    @Override
    public void setManagerCallbacks(CmdCallback callbacks) {
        setCallbacks(callbacks);
    }

    @Override
    public void onScannerStatus(ScannerStatus status) {

    }

    /**
     * Every result stops the scan, but it connects only when more than 5000 ms have passed since
     * the last connectGatt; after a state change has reset the timestamp to 0, the difference is
     * the current epoch time and passes easily.
     */
    @Override
    public void onScanResult(ExtendedBluetoothDevice extbDevice) {
        long time = System.currentTimeMillis() - connectTimestamp;
        DebugLogger.e("onConnectionStateChange", "Device ble connect onScanResult (last connect timeMillis=" + time + ")");
        Scanner.getInstance().stopScan();
        if (extbDevice != null && extbDevice.device != null
            && time > 5000) {
            DebugLogger.e("onConnectionStateChange", "Device ble connect onScanResult address="
                + extbDevice.device.getAddress());
            BluetoothDevice mdevice = extbDevice.device;
            connectGatt(mdevice, false);
        }

    }

    @Override
    public void onScanFailure(String msg) {

    }

    @Override
    public void writeCmd(Command cmd) {
        writeCmd(null, cmd);
    }

    /**
     * A null callback, as passed by writeCmd(Command), is handed to sendCommand unchanged.
     */
    @Override
    public void writeCmd(Command.Callback callback, Command cmd) {
        sendCommand(callback, cmd);
    }
    
    /**
     * Does nothing while connected. -1 is not a BluetoothProfile state, so it marks an attempt in
     * progress. A direct (non-autoConnect) attempt cancels the reconnect loop. A GATT already
     * bound to the same address is reused through connect(); otherwise the old one is closed and a
     * new one is opened with mGattCallback.
     */
    private void connectGatt(BluetoothDevice device, boolean autoConnect) {
        if (mConnState == BluetoothGatt.STATE_CONNECTED) {
            return;
        }

        deviceAddr = device.getAddress();
        mConnState = -1;
        if (!autoConnect) {
            handler_.removeMessages(MSG_RECONNECT);
        }
        setDeviceToConnect(device);
        connectTimestamp = System.currentTimeMillis();
        if (bluetoothGatt != null && bluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
            bluetoothGatt.connect();
            DebugLogger.d("onConnectionStateChange", "connect mac=" + deviceAddr + " autoConnect=" + autoConnect);
        } else {
            closeBluetoothGatt();
            bluetoothGatt = device.connectGatt(context, autoConnect, mGattCallback);
            DebugLogger.d("onConnectionStateChange", "connectGatt mac=" + deviceAddr + " autoConnect=" + autoConnect);
        }
    }

    @Override
    public BluetoothDevice GetConnectedDevice() {
        return getDeviceToConnect();
    }
}
