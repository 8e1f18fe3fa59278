/*
 * Listens for phone state while the service runs and forwards each ringing call to the bracelet
 * through NoticeUtils. For a ringing number it looks up the contact's display name and sends that,
 * falling back to the raw number when no contact matches. The listener is registered in onCreate
 * and removed in onDestroy, and the service stops itself if registration is refused.
 */
package com.lanvano.health.android3.notice;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

/**
 * 来电监听: an incoming call's contact name, else its number, goes to the bracelet.
 */
public class CallService extends Service {

    private final String TAG = "CallService";
    private TelephonyManager telephonyManager;

    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered.
     */
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            // Only the ringing state with a known number is handled; hidden numbers arrive empty
            // and are ignored.
            if (state == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(number)) {
                String name = getContactName(number);
                DebugLogger.d(TAG, "来电: " + number + " " + name);
                // An empty or null name sends the number instead.
                NoticeUtils.sendMessageNotice(MessageMode.CALL, TextUtils.isEmpty(name) ? number : name);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "onCreate");
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // Throws SecurityException when the phone-state permission is missing, which is why it
            // is wrapped.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) { // READ_PHONE_STATE not granted
            DebugLogger.e(TAG, "listen: " + e.getMessage());
            // Without the listener the service has nothing to do, so it ends instead of idling.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        DebugLogger.d(TAG, "onDestroy");
        // LISTEN_NONE removes the listener; this also runs after a failed onCreate, with the same
        // listener.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private String getContactName(String number) {
        // PhoneLookup matches the number across formatting differences, and encoding keeps
        // characters such as "+" intact in the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first match is used; an empty result or a null cursor gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            DebugLogger.e(TAG, "getContactName: " + e.getMessage());
            // A failed lookup, for example from a missing contacts permission, falls back to the
            // number.
            return null;
        } finally {
            // Closing in finally releases the cursor on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
}
