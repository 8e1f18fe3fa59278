/*
 * Drives a Nordic DFU firmware update of the connected bracelet. The constructor records itself as
 * the static current instance, derives the DFU address as the device MAC plus one and subscribes
 * to DFU progress. startDfuMode writes a DFU-mode command when connected, and otherwise scans. A
 * scan hit on the DFU address starts DfuService with the zip at filePath, while a hit on the
 * normal address reconnects. Progress, completion and errors go to onOtaUpdateReceived. destroy
 * clears the static instance, reconnects, rescans for the normal address and unregisters the
 * listener.
 */
package com.android.lanvofen.blecorelib.dfu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.lanvofen.blecorelib.bracelet.d3.CmdSender;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;

import java.io.File;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 主要负责DFU升级相关的业务流程
 */
public class DfuUpdate implements OnScannerDeviceListener {

    /**
     * Set by the constructor and cleared by destroy; onScanFailure compares it with this to decide
     * whether a failure still belongs to a live update.
     */
    private static DfuUpdate mDfuUpdate;
    private Device bleManager;
    private final String TAG = "DfuUpdate";
    /**
     * Normal device address, filled as a side effect of getDfuAddress. Scanning for it after the
     * update lets onScanResult reconnect.
     */
    private String address;
    private Context context;
    private String dfuAddress;
    private String filePath;
    private boolean isScanning;
    private final String TAG_START_DFU_MODE = "tag_dfu_mode";
    private CmdSender cmdSender;


    public static DfuUpdate getDfuUpdate() {
        return mDfuUpdate;
    }

    /**
     * The CmdSender supplies both the Device used for commands and callbacks and the bytes that
     * switch the bracelet into DFU mode.
     */
    public DfuUpdate(CmdSender bleManager, String filePath) {
        mDfuUpdate = this;
        this.cmdSender = bleManager;
        this.bleManager = bleManager.bleManager;
        this.filePath = filePath;
        // Must run after bleManager is set, because getDfuAddress reads the device address from it
        // and also fills the address field.
        this.dfuAddress = getDfuAddress();
        this.context = this.bleManager.getContext();
        // Paired with the unregister call in destroy.
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressCallback);
    }


    /**
     * 进入DFU模式
     */
    public void startDfuMode() {
        // When connected, the DFU-mode bytes are written over the basic write characteristic;
        // otherwise no command can be sent, so the DFU address is scanned for directly.
        if (BraceletManager.getManager().isConnected()) {
            Command command = Command.newInstance();
            command.serviceUUID = CmdSender.SERVICE_UUID;
            command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.tag = TAG_START_DFU_MODE;
            command.data = cmdSender.getDfuModeBytes(true);
            bleManager.sendCommand(null, command);
        } else {
            startScanBle(dfuAddress);
        }
    }


    @Override
    public void onScannerStatus(ScannerStatus status) {
    }

    @Override
    public void onScanResult(ExtendedBluetoothDevice device) {
        Log.d(TAG, "onScanSuccess");
        // A match on the DFU address starts the upload; a match on the normal address reopens the
        // ordinary connection instead.
        if (dfuAddress.equals(device.address)) {
            // Repeated hits return early while DfuService is running, so only one upload is
            // started.
            if (isDfuServiceRunning()) {
                return;
            }
            final DfuServiceInitiator starter = new DfuServiceInitiator(dfuAddress)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                    .setDeviceName("DfuTarg")
                    .setForceDfu(false)
                    .setForeground(false)
                    .setPacketsReceiptNotificationsEnabled(false)
                    .setKeepBond(false);

            // The file at filePath is handed over as a zip package, both as a file URI and as a
            // path.
            starter.setZip(Uri.fromFile(new File(filePath)), filePath);
            starter.start(context, DfuService.class);
        } else if (address.equals(device.address)) {
            bleManager.reConnect();
        }

    }

    @Override
    public void onScanFailure(String errorCode) {
        Log.d(TAG, "onScanFailure errorCode=" + errorCode);
        isScanning = false;
        // Once destroy has cleared mDfuUpdate, failures are only logged, not reported as OTA
        // errors.
        if (mDfuUpdate == this) {
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 0);
        }
    }


    /*
     * 获取到DFU地址
     * */
    private String getDfuAddress() {
        // Stays null when the device has no address; startScanBle then reports ERROR.
        String result = null;
        address = bleManager.getAddress();
        if (!TextUtils.isEmpty(address)) {
            //将设备的MAC地址当作一个数值加1，再格式化回MAC地址的形式，即为DFU地址
            result = "";
            // Example: AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and adding one gives aabbccddef00,
            // so the result is AA:BB:CC:DD:EF:00.
            String hex = address.replaceAll(":", "");
            long macL = Long.parseLong(hex, 16);
            String mac = Long.toHexString(macL + 1);
            int length = mac.length();
            // Long.toHexString drops leading zeros: 00:11:22:33:44:55 plus one is 1122334456, ten
            // digits, which is padded to 001122334456.
            if (length < 12) {
                int cha = 12 - length;
                for (int i = 0; i < cha; i++) {
                    mac = "0" + mac;
                }
            }
            mac = mac.toUpperCase(Locale.ENGLISH);
            // Rebuilds six upper-case pairs joined by colons, giving 00:11:22:33:44:56 in that
            // example.
            for (int i = 0; i < 6; i++) {
                result += mac.substring(i * 2, i * 2 + 2);
                if (i != 5) {
                    result += ":";
                }
            }
        }
        return result;
    }


    /**
     * 开启DFU扫描
     */
    public void startScanDfuAddress() {
        // Clears the flag first, so a scan starts even if an earlier one left isScanning set.
        isScanning = false;
        startScanBle(dfuAddress);
    }


    private void startScanBle(String address) {
        // Only one scan runs at a time; a call made during a scan is logged and dropped.
        if (isScanning){
            Log.d(TAG, "startScanBle isScanning=" + isScanning);
            return;
        }
        // An empty or null target is reported as an OTA ERROR with progress 0.
        if (TextUtils.isEmpty(address)) {
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 0);
            return;
        }
        Log.d(TAG, "startScanBle address=" + address);
        isScanning = true;
        Scanner.getInstance().startScan(new BluetoothDeviceFilter() {
            @Override
            public boolean accept(ExtendedBluetoothDevice device) {
                // Here address is the parameter, not the field, so the same filter serves both the
                // DFU address and the normal address. On a match the filter stops scanning and
                // clears the flag itself.
                boolean result = address.equals(device.address) ? true : false;
                Log.d(TAG, "startScan address=" + device.address + " accept=" + result);
                if (result) {
                    Scanner.getInstance().stopScan();
                    isScanning = false;
                }
                return result;
            }
        }, this);
    }

    /*
     * 取消DFU升级并停止DFU服务
     */
    public void abortDfuUpdate() {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // Sends the DFU library's broadcast action with its action extra, then also stops
        // DfuService directly.
        final Intent abortAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        abortAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
        manager.sendBroadcast(abortAction);
        context.stopService(new Intent(context, DfuService.class));
    }

    /**
     * 判断DFU服务是否正在运行
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through all running services, with Integer.MAX_VALUE as the limit, for DfuService
        // by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Most callbacks only log; progress, completion, abort and error also report through
     * onOtaUpdateReceived or end the update.
     */
    private DfuProgressListener dfuProgressCallback = new DfuProgressListener() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting :" + deviceAddress);

        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Log.d(TAG, "onDeviceConnected :" + deviceAddress);

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarting :" + deviceAddress);

        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarted :" + deviceAddress);

        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Log.d(TAG, "onEnablingDfuMode :" + deviceAddress);

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.d(TAG, "onProgressChanged :" + deviceAddress + " percent :" + percent);
            // The int percent is passed as the float progress.
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.PROGRESS, percent);

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.d(TAG, "onFirmwareValidating :" + deviceAddress);

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnecting :" + deviceAddress);

        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnected :" + deviceAddress);

        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.d(TAG, "onDfuCompleted :" + deviceAddress);
            // Completion reports FINISH with 100 before tearing down.
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.FINISH, 100);
            destroy();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.d(TAG, "onDfuAborted :" + deviceAddress);
            // An abort tears down without any OTA callback.
            destroy();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Log.d(TAG, "onError :" + deviceAddress + " error :" + error + " errorType :" + errorType +
                    " message :" + message);
            // An error reports ERROR with 0, then aborts the service, then tears down.
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 0);
            abortDfuUpdate();
            destroy();
        }
    };


    public void destroy() {
        // Cleared first, so failures of the scan started below no longer reach
        // onOtaUpdateReceived.
        mDfuUpdate = null;
        bleManager.reConnect();
        // Scans for the normal address, and a hit in onScanResult calls reConnect; if a scan is
        // already running, startScanBle returns early.
        startScanBle(address);
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressCallback);
    }


}
