/*
 * Foreground service that connects the bracelet over BLE to a device found by a background scan.
 * On Android 8.0 and later it goes foreground with its own notification when created. Each start
 * carrying scan results stops the scan, takes the first device found, keeps it in the device field
 * and asks BraceletManager to connect to it.
 */
package com.lanvano.health.android3.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.Iterator;
import java.util.List;

public class ScanBleService extends Service {
    private final String TAG="ScanBleService";
    /**
     * Kept across start commands; it is null until a scan result arrives, so the connect call in
     * onCreate does nothing on first creation.
     */
    private BluetoothDevice device;
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "receive ScanBleService onCreate");
        // Notification id 110 differs from MainService's id 1, but both use the channel id
        // channel_id_1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name_1";
            NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("channel_id_1", channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel_id_1");
            builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth);
            startForeground(110, builder.build());
        }
        
        connetBle();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "receive ScanBleService onStartCommand");

        // A start without an action, such as a restart with a null intent, only does the default
        // handling.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The scan is stopped before the results are read, so a single batch of results leads to
        // at most one connect.
        Scanner.getInstance().stopScan26();
        // A missing error code reads as -1, which is treated as success below.
        int errorcode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && errorcode == -1) {
            List<ScanResult> scanResults = (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (scanResults != null) {
                Iterator scanResultIterator = scanResults.iterator();
                // Only the first scan result is used; later ones in the same list are ignored.
                if (scanResultIterator.hasNext()) {
                    ScanResult scanResult = (ScanResult) scanResultIterator.next();
                    device = scanResult.getDevice();
                    connetBle();
                    DebugLogger.i(TAG, "device address "+device.getAddress());
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Does nothing until a device has been stored.
     */
    private void connetBle() {
        if(device!=null) {
            BraceletManager.getManager().connect(device);
            DebugLogger.i(TAG, "connect device " + device.getAddress());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
