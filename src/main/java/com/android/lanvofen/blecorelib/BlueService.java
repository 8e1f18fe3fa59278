/*
 * Keeps the connection state of one Bluetooth LE device and forwards connect and disconnect
 * requests to a DeviceControl manager that a subclass supplies through initializeManager. onCreate
 * must run first, because it builds the manager and fetches the wake lock and vibrator, and later
 * calls that touch BleManager rely on it. The status callbacks flip mConnected and mbonded, and
 * resetStatus puts address and name back to their defaults. LocalBinder is an inner class that
 * reads and writes the same outer fields, so a client sees whatever state the latest callback
 * left.
 */
package com.android.lanvofen.blecorelib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Binder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.BLEService;

/**
 * Stays abstract because it leaves initializeManager and the interface's disConnectBle to
 * subclasses.
 */
public abstract class BlueService implements DeviceStausCallbacks {

    public static final String EXTRA_DEVICE_ADDRESS = "greennet.gamestool.EXTRA_DEVICE_ADDRESS";

    public final static  String EXTRA_DEFAULT_ADDRESS = "00:00:00:00";
    public final static    String EXTRA_DEFAULT_NAME = "";

    /**
     * Starts equal to EXTRA_DEFAULT_ADDRESS; connect(BluetoothDevice) overwrites it, resetStatus
     * restores the default and onDestroy sets it to null.
     */
    public String mDeviceAddress = "00:00:00:00";
    public String mDeviceName = "";
    public boolean mConnected = false;
    public boolean mbonded = false;

    public int battery;

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public DeviceControl<CmdCallback> getBleManager() {
        return BleManager;
    }

    public DeviceControl<CmdCallback> BleManager;

    private final static String TAG = "BluetoothService";
    protected PowerManager.WakeLock mWakelock;
    protected Vibrator vibrator;
    public CmdSend cmdSender;

    public void setmDeviceAddress(String mDeviceAddress) {
        this.mDeviceAddress = mDeviceAddress;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void onCreate(final Context mContext) {
        BleManager = initializeManager();
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, not acquired; subclasses reach it through the
        // protected field.
        mWakelock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "target");

        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void onDestroy() {
        // Unlike resetStatus, this sets address and name to null, so the binder's getters return
        // null afterwards until new values are set.
        BleManager = null;
        mDeviceAddress = null;
        mDeviceName = null;
        mConnected = false;
        mbonded =false;
    }

    public void onDeviceConnected() {
        mConnected = true;
    }

    public void onDeviceDisconnected() {
        resetStatus();
    }

    public void onLinklossOccur() {
        mConnected = false;
        mbonded =false;
    }

    public void onBonded() {
        mbonded = true;
    }

    public void onError(final String message, final int errorCode) {
        // Drops the link before clearing the flags, so the manager and the stored status agree
        // after an error.
        BleManager.disconnect();
        resetStatus();
    }

    public void onDeviceNotSupported() {
        resetStatus();
    }

    public void setCmdSender(CmdSend cmdSender) {
        this.cmdSender = cmdSender;
    }

    /**Resets connection state and device info to defaults*/
    public void resetStatus() {
        mbonded = false;
        mConnected = false;
        mDeviceAddress = EXTRA_DEFAULT_ADDRESS;
        mDeviceName = EXTRA_DEFAULT_NAME;
    }

    protected abstract DeviceControl<CmdCallback> initializeManager();

    public abstract class LocalBinder extends android.os.Binder {

        /**
         * Records name and address before connecting, so the getters report this device even while
         * the connection is still being made.
         */
        public void connect(BluetoothDevice device) {
            if (device != null) {
                mDeviceName = device.getName();
                mDeviceAddress = device.getAddress();
                BleManager.connect(device,BleManager.getGattCallback());
            }
        }

        /**
         * Connects by address only and leaves mDeviceName and mDeviceAddress as they were.
         */
        public void connect(String deviceADD) {
            if (deviceADD != null) {
                BleManager.connect(deviceADD, BleManager.getGattCallback());
            }
        }

        public final void disconnect() {
            // The static flag is set before the manager is asked to disconnect, and final keeps
            // subclasses from dropping this step.
            BLEService.UserDisconnectedFlag = true;
            BleManager.disconnect();
            resetStatus();
        }


        public String getDeviceName() {
            return mDeviceName;
        }

        public String getDeviceAddress() {
            return mDeviceAddress;
        }

        public boolean isConnected() {
            return mConnected;
        }

        public boolean isBonded() {
            return mbonded;
        }

        public CmdSend getCmdSender() {
            return cmdSender;
        }

        public int getBattery() {
            return battery;
        }
    }
}
