/*
 * Wraps Android Bluetooth LE scanning behind a lazily created singleton whose constructor picks
 * the callback type for the running API level: a ScanCallback from API 21 up, a LeScanCallback
 * below it. startScan stores the listener and optional filter in fields, checks the adapter and
 * starts an unfiltered scan. Every result passes through bluettothDeviceChange, which wraps it in
 * an ExtendedBluetoothDevice and runs the filter and listener on a pool thread. stopScan must pass
 * the same callback object to end that scan. startScan26 and stopScan26 form a separate pair that
 * scans for one address on API 26 and up and delivers matches through a PendingIntent instead of
 * the listener.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scanner {

    private final String TAG = "BLEScanner";
    private static Scanner instance;
    /**
     * Typed as Object because it holds either a ScanCallback or a LeScanCallback; it is built once
     * in the constructor and reused so that stopScan passes the same instance that started the
     * scan.
     */
    Object callback;
    /**
     * Listener and filter are replaced on every startScan call and read later on pool threads, so
     * results still queued when startScan runs again are filtered and delivered with the new
     * values.
     */
    OnScannerDeviceListener listener;
    private BluetoothDeviceFilter filter;
    /**
     * Results are handed to this pool of up to 10 threads, so the listener may be called
     * concurrently and out of arrival order, and never on the scan callback thread.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    /**
     * Kept so stopScan26 can stop the scan with the same PendingIntent that started it.
     */
    private PendingIntent callbackIntent;

    private Scanner()
    {
        if (isSDKMax21())
        {
            callback = new ScanCallback()
            {

                @Override
                public void onScanResult(int callbackType, ScanResult result)
                {
                    super.onScanResult(callbackType, result);
                    DebugLogger.d(TAG,
                            "onScanResult   callbackType=" + callbackType
                                    + "  address=" + result.getDevice().getAddress()
                                    + "  name=" + result.getDevice().getName());
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    DebugLogger.d(TAG, "onScanResult rssi="  + rssi);
                    // getScanRecord can return null for some results; the following getters are
                    // only logged when a record is present.
                    android.bluetooth.le.ScanRecord scanRecord  = result.getScanRecord();
                    if (scanRecord != null)
                    {
                        DebugLogger.d(TAG, "Record advertise flags: 0x" + Integer.toHexString(scanRecord.getAdvertiseFlags()));
                        DebugLogger.d(TAG, "Record Tx power level: " + scanRecord.getTxPowerLevel());
                        DebugLogger.d(TAG, "Record device name: " + scanRecord.getDeviceName());
                        DebugLogger.d(TAG, "Record service UUIDs: " + scanRecord.getServiceUuids());
                        DebugLogger.d(TAG, "Record service data: " + scanRecord.getServiceData());
                    }
                    // Here the record is the platform ScanRecord and may be null, while the legacy
                    // path passes this package's ScanRecord, which is why bluettothDeviceChange
                    // takes an Object.
                    bluettothDeviceChange(device, scanRecord, rssi);
                }

            };

        } else
        {
            callback = new BluetoothAdapter.LeScanCallback()
            {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     byte[] scanRecord)
                {
                    DebugLogger.d(TAG,
                            "onLeScan   rssi=" + rssi + "  address="
                                    + device.getAddress() + "  name="
                                    + device.getName());
                    // The legacy callback gives only raw advertisement bytes, so they are parsed
                    // with this package's ScanRecord class.
                    ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                    bluettothDeviceChange(device, record, rssi);
                }
            };
        }
    }

    public static Scanner getInstance()
    {
        if (instance == null)
        {
            instance = new Scanner();
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        return mAdapter;
    }

    public int startScan(OnScannerDeviceListener listener)
    {
        return startScan(null, listener);
    }

    /**
     * <h1>扫描方法</h1>
     * <p>
     *     调用此方法会持续扫描周围蓝牙设备，并实时返回扫描结果
     *     此方法方便获取扫描到的设备信息并作扫描分析
     * </p>
     */
    public int startScan(BluetoothDeviceFilter filter, OnScannerDeviceListener listener)
    {
        // Return codes: 0 scanning started, 1 no adapter, 5 adapter disabled or no LE scanner, 2
        // no callback, 3 or 4 callback of the wrong type for the API level. Every nonzero code
        // except the missing-scanner case also reports onScanFailure to a non-null listener. The
        // fields are set before any check, so a failed call still replaces the previous listener
        // and filter.
        this.listener = listener;
        this.filter = filter;
        BluetoothAdapter mAdapter = getBluetoothAdapter();
        if (mAdapter == null)
        {
            DebugLogger.e(TAG, "BluetoothAdapter is null");
            if (listener != null)
            {
                listener.onScanFailure("BluetoothAdapter is null");
            }
            return 1;
        }
        if(!mAdapter.isEnabled()){
            if (listener != null)
            {
                listener.onScanFailure("BluetoothAdapter unEnabled");
            }
            return 5;
        }
        if (callback == null)
        {
            DebugLogger.e(TAG, "ble callback is null");
            if (listener != null)
            {
                listener.onScanFailure("ble callback is null");
            }
            return 2;
        }
        if (isSDKMax21())
        {
            if (!(callback instanceof ScanCallback))
            {
                DebugLogger.e(TAG, "ble callback is not instanceof ScanCallback");
                if (listener != null)
                {
                    listener.onScanFailure("ble callback is not instanceof ScanCallback");
                }
                return 3;
            }
            // getBluetoothLeScanner returns null when Bluetooth is off, which can happen after the
            // isEnabled check; this path returns 5 without calling the listener.
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            if(scanner == null){
                DebugLogger.e(TAG, "BluetoothLeScanner is null");
                return 5;
            }
            DebugLogger.d(TAG, "startScan---->");
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(
                    ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list asks the platform for every advertising device; filtering happens
            // later in bluettothDeviceChange.
            scanner.startScan(null, scanSettings, (ScanCallback)callback);
        } else
        {
            if (!(callback instanceof BluetoothAdapter.LeScanCallback))
            {
                DebugLogger.e(TAG,
                        "ble callback is not instanceof BluetoothAdapter.LeScanCallback");
                if (listener != null)
                {
                    listener.onScanFailure("ble callback is not instanceof BluetoothAdapter.LeScanCallback");
                }
                return 4;
            }
            mAdapter.startLeScan((BluetoothAdapter.LeScanCallback)callback);
        }
        if (listener != null)
        {
            // SCANNING is reported only on the success path, after the platform start call
            // returns.
            listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.SCANNING);
        }
        return 0;
    }

    /**
     * Reports SCANS_COMPLETION before any check, so the listener hears it even when the method
     * then returns 1 to 4 and no scan is stopped. Uses the same return codes as startScan.
     */
    public int stopScan()
    {

        if (listener != null)
        {
            listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.SCANS_COMPLETION);
        }

        BluetoothAdapter mAdapter = getBluetoothAdapter();
        if (mAdapter == null)
        {
            DebugLogger.e(TAG, "BluetoothAdapter is null");
            return 1;
        }
        if (callback == null)
        {
            DebugLogger.e(TAG, "ble callback is null");
            return 2;
        }
        // Any exception from the stop calls is discarded and the method still returns 0.
        try
        {
            if (isSDKMax21())
            {
                if (!(callback instanceof ScanCallback))
                {
                    DebugLogger.e(TAG, "ble callback is not instanceof ScanCallback");
                    return 3;
                }
                BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
                scanner.stopScan((ScanCallback)callback);
            } else
            {
                if (!(callback instanceof BluetoothAdapter.LeScanCallback))
                {
                    DebugLogger.e(TAG,
                            "ble callback is not instanceof BluetoothAdapter.LeScanCallback");
                    return 4;
                }
                mAdapter.stopLeScan((BluetoothAdapter.LeScanCallback)callback);
            }
        } catch (Exception e)
        {
        }
        return 0;
    }

    /**
     * True from API 21 (LOLLIPOP) up, the level where BluetoothLeScanner and ScanCallback exist.
     */
    private boolean isSDKMax21()
    {

        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * scanRecord is either the platform ScanRecord or this package's ScanRecord, depending on the
     * API path, and is passed unchanged into ExtendedBluetoothDevice with the last argument false.
     * Null devices are dropped before anything is queued.
     */
    private void bluettothDeviceChange(BluetoothDevice device, Object scanRecord, int rssi)
    {
        if (device == null)
            return;
        final ExtendedBluetoothDevice item
                = new ExtendedBluetoothDevice(device, rssi, scanRecord, false);
        mThreadPool.submit(new Runnable() {
            @Override
            public void run()
            {
                // The filter runs on the pool thread; a rejected item is dropped silently, so it
                // neither reaches the listener nor is logged.
                if (filter != null && !filter.accept(item))
                {
                    return;
                }
                if (listener != null)
                {
                    listener.onScanResult(item);
                }
                DebugLogger.d("addBondedDevice",
                        "name=" +device.getName() + " address="+device.getAddress());

            }
        });
    }

    /**
     * Android 8.0 及以上：扫描指定地址的设备，结果通过 PendingIntent 投递给前台服务
     */
    public void startScan26(Context context, String address)
    {

        // Repeats the adapter checks and failure messages of startScan, but returns nothing and
        // never reports a scanning status.
        BluetoothAdapter mAdapter = getBluetoothAdapter();
        if (mAdapter == null)
        {
            DebugLogger.e(TAG, "BluetoothAdapter is null");
            if (listener != null)
            {
                listener.onScanFailure("BluetoothAdapter is null");
            }
            return ;
        }
        if(!mAdapter.isEnabled()){
            if (listener != null)
            {
                listener.onScanFailure("BluetoothAdapter unEnabled");
            }
            return ;
        }
        //筛选
        if (android.os.Build.VERSION.SDK_INT >= 26)
        {
            DebugLogger.d(TAG, "startScan26 >>>>>");
            List<ScanFilter> filters = new ArrayList<>();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setDeviceAddress(address); // only accept the device address
            // matching it
            filters.add(builder.build());
            // Aggressive matching with CALLBACK_TYPE_ALL_MATCHES reports each matching
            // advertisement as soon as it is seen, and setLegacy(true) limits the scan to legacy
            // advertisements.
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setLegacy(true);
            ScanSettings scanSettings = settingsBuilder.build();
            // Request code 1 with FLAG_UPDATE_CURRENT means repeated calls get the same
            // PendingIntent carrying the latest intent, so one stopScan26 call stops the scan
            // whichever call started it. The intent is limited to this app's package and starts a
            // foreground service, so results go there rather than to the listener or the thread
            // pool.
            callbackIntent = PendingIntent.
                    getForegroundService(context, 1, new Intent("com.hoin.receiver.ScanBleService").
                            setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            mAdapter.getBluetoothLeScanner().startScan(filters, scanSettings, callbackIntent);
        }
    }

    /**
     * Does nothing until startScan26 has created the PendingIntent; errors from stopScan are
     * printed and swallowed.
     */
    public void stopScan26()
    {
        if (callbackIntent == null)
        {
            return;
        }

        BluetoothAdapter mAdapter = getBluetoothAdapter();
        if (mAdapter == null)
        {
            DebugLogger.e(TAG, "BluetoothAdapter is null");
            if (listener != null)
            {
                listener.onScanFailure("BluetoothAdapter is null");
            }
            return ;
        }
        try
        {
            BluetoothLeScanner scanner = null;
            if (android.os.Build.VERSION.SDK_INT >= 26)
            {
                scanner = mAdapter != null ? mAdapter.getBluetoothLeScanner() : null;
                if (scanner == null)
                {
                    return;
                }
                scanner.stopScan(callbackIntent);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
