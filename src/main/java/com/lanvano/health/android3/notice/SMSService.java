/*
 * Watches the SMS store for changes and forwards the newest unread inbox message to NoticeUtils as
 * an SMS notice. A change event is throttled to one per 3 seconds, checks READ_SMS (on API 23 and
 * up asks the current activity for it), then schedules a 500 ms delayed read through the shared
 * handler. The delayed read takes the top inbox row and swaps the sender number for a contact name
 * when one matches. It then skips the message if it is already read or has the same id as the last
 * one sent. The observer is registered in onStartCommand and removed in onDestroy, so events
 * arrive only while the service is started.
 */
package com.lanvano.health.android3.notice;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.utils.ActivityCollector;

/**
 * 短信采用ContentObserver监听
 */
public class SMSService extends Service {

    private final String TAG = "SMSService";
    Handler handler = new Handler();
    /**
     * Static, so the 3-second throttle window is shared by every instance of the service, not
     * reset when it is recreated.
     */
    private static long lastReceiveMillis;
    ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLogger.e(TAG, "接收到短信");
            // Several change callbacks can fire for one incoming message; only the first within
            // 3000 ms goes on to read the inbox, e.g. events at 0 ms and 1200 ms give one read.
            if (System.currentTimeMillis() - lastReceiveMillis > 3000) {
                lastReceiveMillis = System.currentTimeMillis();
                PackageManager pkgManager = getPackageManager();
                // 读取短信权限
                if (Build.VERSION.SDK_INT >= 23 && pkgManager.checkPermission(Manifest.permission.READ_SMS, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Activity activity = ActivityCollector.getActivity();
                    if (activity != null) {
                        // The request code 111 comes back to that activity's permission result
                        // callback, not to this service, and this event is dropped either way.
                        activity.requestPermissions(new String[]{Manifest.permission.READ_SMS}, 111);
                    } else {
                        DebugLogger.e(TAG, "requestPermissions READ_SMS activity is null!");
                    }
                } else {
                    getSMS();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        DebugLogger.d(TAG, "onUnbind");
        // Returning null means clients cannot bind; the service only works through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DebugLogger.d(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "onStartCommand");
        // Registered with notifyForDescendants true so changes under any sms sub-URI, such as
        // inbox rows, trigger onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mObserver);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.d(TAG, "onDestroy");
        // Unregistering here stops callbacks after the service is gone.
        getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Id of the last inbox row forwarded; -1 means nothing sent yet, and it blocks sending the
     * same row twice.
     */
    private int curSendId = -1;

    public void getSMS() {
        // Removing the pending runnable before reposting debounces reads: a new call within 500 ms
        // replaces the earlier one, so only the last runs.
        handler.removeCallbacks(run);
        handler.postDelayed(run, 500);
    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            DebugLogger.e(TAG, "获取收到的最后一条短信");
            try {
                String columns[] = new String[]{"_id", "address", "body", "read"};
                Uri uri = Uri.parse("content://sms/inbox");
                // Sorted by _id descending so the first row is the newest inbox message.
                Cursor cursor = getContentResolver().query(uri, columns, null, null, "_id desc");
                try {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int id = cursor.getInt(0);
                        String username = cursor.getString(1);
                        String smsbody = cursor.getString(2);
                        int isRead = cursor.getInt(3);
                        String realName = getPeopleNameFromPerson(username);
                        // A message already marked read on the phone is not forwarded.
                        if (isRead == 1) {
                            return;
                        }
                        StringBuffer sb = new StringBuffer();
                        // Prefix is the contact name if found, else the raw number, else nothing,
                        // e.g. "Alice: hello", "+8613800000000: hello" or just "hello".
                        if (TextUtils.isEmpty(realName)) {
                            if (!TextUtils.isEmpty(username)) {
                                sb.append(username).append(": ");
                            }
                        } else {
                            sb.append(realName).append(": ");
                        }
                        sb.append(smsbody);
                        DebugLogger.d(TAG, "getSMS body:" + sb.toString());
                        if (curSendId == id) {
                            Log.e(TAG, "不发送重复的短信");
                        } else {

                            NoticeUtils.sendMessageNotice(MessageMode.SMSS, sb.toString());
                            curSendId = id;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 根据电话号码取得联系人姓名
     */
    private String getPeopleNameFromPerson(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String tempStr = number;
        // A leading "+86" is stripped so the lookup uses the local number; other prefixes are
        // passed as they are.
        if (number.startsWith("+86")) {
            tempStr = number.substring(3);
        }
        String strPhoneNumber = tempStr;

        String strPerson = "";
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        // CONTENT_FILTER_URI does a phone-number match against contacts; the first matching row's
        // display name is used, or "" if none match.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, strPhoneNumber);
        Cursor cursor = this.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            strPerson = cursor.getString(index);
        }
        cursor.close();
        return strPerson;
    }
}
