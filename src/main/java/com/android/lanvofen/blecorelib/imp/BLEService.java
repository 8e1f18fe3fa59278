/*
 * Relays a wearable's command callbacks to app listeners. The Device manager built in
 * initializeManager reports each parsed reply to the CmdCallback methods here. Most of these
 * methods look up the listeners stored in callbackMap under their own method name and call the
 * same-named public method on each one by reflection. Listeners register by name through
 * myLocalBinder.addCallback. Connection events (connect, disconnect, link loss, bind, bond, error,
 * unsupported device) are also posted on the default EventBus, and the static LINKLOSS flag
 * records whether a loss is pending. onCreate must run first, because it stores the static context
 * that initializeManager, getContext and the phone-call helpers read, and it creates the binder.
 */
package com.android.lanvofen.blecorelib.imp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.lanvofen.blecorelib.BlueService;
import com.android.lanvofen.blecorelib.DeviceControl;
import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.HistoryData;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.android.lanvofen.blecorelib.utils.SoundUtil;
import com.lanvofen.commcenter.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends BlueService for the service lifecycle and implements CmdCallback so that
 * initializeManager can pass this instance to setManagerCallbacks and receive every device reply
 * here.
 */
public class BLEService extends BlueService implements CmdCallback {

    /**
     * Static, so all instances and getContext share the last value written by onCreate; it stays
     * null until onCreate has run.
     */
    private static Context context;

    /**
     * Returns null before onCreate, so rejectCall and acceptCall then fail inside their try
     * blocks, where the failure is only logged.
     */
    public static Context getContext() {
        return context;
    }


    public static Boolean APP_CALL_IS_FORM_NAME = false;
    /**
     * Set to false when a device connects or a bind succeeds and back to true when a link loss is
     * reported, so each connection reports its loss once.
     */
    public static Boolean LINKLOSS=true;
    public static   boolean  UserDisconnectedFlag=false;

    /**
     * Created in onCreate after super.onCreate; disConnectBle checks it for null because it can be
     * called before that point.
     */
    myLocalBinder Binder;


    /**
     * Assigned in initializeManager; onDeviceConnected reads the connected device's name and
     * address from it.
     */
    public Device bleManager;


    private static final String TAG = "BLEService";


    /**
     * Dispatch pattern shared by most receivers below: listeners are fetched by the exact
     * method-name key, and the same-named method is called on each in registration order. If no
     * listener was ever registered under the key, the lookup returns null and nothing is called.
     */
    @Override
    public void onPersonReceived(Person person) {
        DebugLogger.d(TAG, "onPersonReceived");
        List<Object> list = callbackMap.get("onPersonReceived");
        if (list != null) {
            // The loop iterates the live ArrayList, so a listener that adds or removes a callback
            // under this same key while it is being called can make the iterator throw
            // ConcurrentModificationException.
            for (Object callback : list) {
                try {
                    // getMethod finds only public methods, including inherited ones, whose
                    // parameter types match exactly. Here the listener must declare a public
                    // onPersonReceived(Person).
                    callback.getClass().getMethod("onPersonReceived", new Class[]{Person.class}).invoke(callback, person);
                } catch (NoSuchMethodException e) {
                    // A listener without a matching method is only logged, and the loop moves on
                    // to the next listener.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    // Wraps any exception the listener itself threw; catching it lets the other
                    // listeners still be called.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The parameter type is looked up as List.class, so a listener method declared with a List
     * parameter matches, but one declared with ArrayList does not and is skipped with a logged
     * NoSuchMethodException.
     */
    @Override
    public void onClockReceived(List<Alarm> clocks) {
        DebugLogger.d(TAG, "onClockReceived");
        List<Object> list = callbackMap.get("onClockReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onClockReceived", new Class[]{List.class}).invoke(callback, clocks);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Forwards the single Longsit object unchanged; the listener needs a public
     * onLongsitReceived(Longsit).
     */
    @Override
    public void onLongsitReceived(Longsit longsit) {
        DebugLogger.d(TAG, "onLongsitReceived");
        List<Object> list = callbackMap.get("onLongsitReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onLongsitReceived", new Class[]{Longsit.class}).invoke(callback, longsit);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Passes both switch states in order, calling first and message second, so the listener method
     * must take two SwithMode parameters in that order.
     */
    @Override
    public void onNoticeWaysReceived(SwithMode calling, SwithMode message) {
        DebugLogger.d(TAG, "onNoticeWaysReceived");
        List<Object> list = callbackMap.get("onNoticeWaysReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onNoticeWaysReceived", new Class[]{SwithMode.class, SwithMode.class}).invoke(callback, calling, message);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same two-argument pattern: awake is the first argument and turnwrist the second.
     */
    @Override
    public void onGestureSwitchReceived(SwithMode awake, SwithMode turnwrist) {
        DebugLogger.d(TAG, "onGestureSwitchReceived");
        List<Object> list = callbackMap.get("onGestureSwitchReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onGestureSwitchReceived", new Class[]{SwithMode.class, SwithMode.class}).invoke(callback, awake, turnwrist);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * The display list reaches every listener as the same object; a listener that modifies it
     * affects the listeners called after it.
     */
    @Override
    public void onDisplayItemsReceived(List<DisplayItem> displays) {
        DebugLogger.d(TAG, "onDisplayItemsReceived");
        List<Object> list = callbackMap.get("onDisplayItemsReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onDisplayItemsReceived", new Class[]{List.class}).invoke(callback, displays);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Forwards the time-style list by reference, like the other list receivers.
     */
    @Override
    public void onTimeStyleReceived(List<TimeStyleItem> timeStyles) {
        DebugLogger.d(TAG, "onTimeStyleReceived");
        List<Object> list = callbackMap.get("onTimeStyleReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onTimeStyleReceived", new Class[]{List.class}).invoke(callback, timeStyles);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Each listener receives the same list of Sports records without filtering.
     */
    @Override
    public void onSportsDataReceived(List<Sports> bean) {
        DebugLogger.d(TAG, "onSportsDataReceived");
        List<Object> list = callbackMap.get("onSportsDataReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsDataReceived", new Class[]{List.class}).invoke(callback, bean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Unlike the heart-rate and blood receivers, this one passes a single SleepBean rather than a
     * list.
     */
    @Override
    public void onSleepDataReceived(SleepBean bean) {
        DebugLogger.d(TAG, "onSleepDataReceived");
        List<Object> list = callbackMap.get("onSleepDataReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSleepDataReceived", new Class[]{SleepBean.class}).invoke(callback, bean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Resolved with List.class; element types are erased at run time, so only the raw parameter
     * type has to match.
     */
    @Override
    public void onHeartrateReceived(List<Heartrate> bean) {
        DebugLogger.d(TAG, "onHeartrateReceived");
        List<Object> list = callbackMap.get("onHeartrateReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onHeartrateReceived", new Class[]{List.class}).invoke(callback, bean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same list dispatch as the heart-rate receiver, under the key "onBloodPressureReceived".
     */
    @Override
    public void onBloodPressureReceived(List<BloodPressure> bean) {
        DebugLogger.d(TAG, "onBloodPressureReceived");
        List<Object> list = callbackMap.get("onBloodPressureReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onBloodPressureReceived", new Class[]{List.class}).invoke(callback, bean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same list dispatch, under the key "onBloodOxygenReceived".
     */
    @Override
    public void onBloodOxygenReceived(List<BloodOxygen> bean) {
        DebugLogger.d(TAG, "onBloodOxygenReceived");
        List<Object> list = callbackMap.get("onBloodOxygenReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onBloodOxygenReceived", new Class[]{List.class}).invoke(callback, bean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onBatteryReceived(BatteryMode state, int value) {
        // Stores the level in the base class before any listener runs, so a listener that reads
        // the battery back through the service sees the new value.
        super.setBattery(value);
        DebugLogger.d(TAG, "onBatteryReceived");
        List<Object> list = callbackMap.get("onBatteryReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    // The int is boxed to reach invoke and unboxed again for the listener's int
                    // parameter, so its method must declare int, not Integer.
                    callback.getClass().getMethod("onBatteryReceived", new Class[]{BatteryMode.class, int.class}).invoke(callback, state, value);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Does not use callbackMap itself; the result reaches the app through EventBus, plus the
     * onBonded listeners on success.
     */
    @Override
    public void onBindReceived(ResultMode code, String address, String uuid) {
        // Only SUCCESS counts as bonded; any other code skips onBonded but still posts BindSucc
        // carrying that code.
        if (code == ResultMode.SUCCESS) {
            LINKLOSS=false;
            // Runs the full onBonded path, including its Bonded event, so on success subscribers
            // receive Bonded before BindSucc.
            onBonded();
        }

        DebugLogger.d(TAG, "onBindReceived");
        EvenMessage.BLEConnect.BindSucc bindSucc = new EvenMessage.BLEConnect.BindSucc(code, address, uuid);
        EventBus.getDefault().post(bindSucc);

    }



    /**
     * Listeners are called first; the wake lock, vibration and sound follow even when no listener
     * is registered.
     */
    @Override
    public void onFindPhoneReceived() {
        DebugLogger.d(TAG, "onFindPhoneReceived");
        List<Object> list = callbackMap.get("onFindPhoneReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onFindPhoneReceived").invoke(callback);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // The timeout is 30 * 1000 = 30000 ms, so the lock releases itself after 30 seconds
        // without an explicit release.
        mWakelock.acquire(30 * 1000);
        // Entries alternate wait and vibrate durations in ms, starting with a wait: 2000 off and
        // 1000 on, five times, for 5 x 3000 = 15000 ms in total, which fits within the 30 s wake
        // lock.
        long[] pattern = {2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000};
        // A repeat index of -1 plays the pattern once without looping.
        vibrator.vibrate(pattern, -1);
        // Any exception from the sound helper is caught and printed, so a sound failure does not
        // propagate back to the device manager.
        try {
            SoundUtil.getUtil(context).playFind();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No arguments are passed, so the lookup uses getMethod with only the name.
     */
    @Override
    public void onTakePhotoReceived() {
        DebugLogger.d(TAG, "onTakePhotoReceived");
        List<Object> list = callbackMap.get("onTakePhotoReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onTakePhotoReceived").invoke(callback);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The progress value is a float, so listeners must declare float (not Float or double) next to
     * OtaMode.
     */
    @Override
    public void onOtaUpdateReceived(OtaMode state, float value) {
        DebugLogger.d(TAG, "onOtaUpdateReceived");
        List<Object> list = callbackMap.get("onOtaUpdateReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onOtaUpdateReceived", new Class[]{OtaMode.class, float.class}).invoke(callback, state, value);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The target is passed as a primitive int and is matched by int.class.
     */
    @Override
    public void onTargetReceived(int target) {
        DebugLogger.d(TAG, "onTargetReceived");
        List<Object> list = callbackMap.get("onTargetReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onTargetReceived", new Class[]{int.class}).invoke(callback, target);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Listeners must be registered under this exact key string and declare a method with exactly
     * this name, because the same string is used both for the map lookup and for getMethod.
     */
    @Override
    public void onNotRemindReceied(NotRemind remind) {
        DebugLogger.d(TAG, "onNotRemindReceied");
        List<Object> list = callbackMap.get("onNotRemindReceied");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onNotRemindReceied", new Class[]{NotRemind.class}).invoke(callback, remind);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Passes the switch state and the int value, in that order.
     */
    @Override
    public void onHeartrateAlarmReceived(SwithMode state, int value) {
        DebugLogger.d(TAG, "onHeartrateAlarmReceived");
        List<Object> list = callbackMap.get("onHeartrateAlarmReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onHeartrateAlarmReceived", new Class[]{SwithMode.class, int.class}).invoke(callback, state, value);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same (SwithMode, int) signature as the heart-rate alarm, but under its own key, so listeners
     * register separately for each.
     */
    @Override
    public void onAlldayHeartrateReceived(SwithMode state, int value) {
        DebugLogger.d(TAG, "onAlldayHeartrateReceived");
        List<Object> list = callbackMap.get("onAlldayHeartrateReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onAlldayHeartrateReceived", new Class[]{SwithMode.class, int.class}).invoke(callback, state, value);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the per-message switch list by reference.
     */
    @Override
    public void onMessageSwitchReceived(List<MsgSwith> msgSwiths) {
        DebugLogger.d(TAG, "onMessageSwitchReceived");
        List<Object> list = callbackMap.get("onMessageSwitchReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onMessageSwitchReceived", new Class[]{List.class}).invoke(callback, msgSwiths);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * The base class handles the unsupported device first; the app is then told only through
     * EventBus, with no callbackMap listeners.
     */
    @Override
    public void onDeviceNotSupported() {
        super.onDeviceNotSupported();
        DebugLogger.d(TAG, "onDeviceNotSupported");
        EventBus.getDefault().post(new EvenMessage.BLEConnect.NotSupported());


    }



    @Override
    public void onHistoryDataReceived(HistoryData bean) {
    }

    /**
     * Forwards the sync status to listeners keyed "onSyncStatusReceived".
     */
    @Override
    public void onSyncStatusReceived(SyncStatusMode state) {
        DebugLogger.d(TAG, "onSyncStatusReceived");
        List<Object> list = callbackMap.get("onSyncStatusReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSyncStatusReceived", new Class[]{SyncStatusMode.class}).invoke(callback, state);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is matched by boolean.class, so listeners must use primitive boolean together with
     * a String.
     */
    @Override
    public void onTestDataReceived(boolean state, String msg) {
        DebugLogger.d(TAG, "onTestDataReceived");
        List<Object> list = callbackMap.get("onTestDataReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onTestDataReceived", new Class[]{boolean.class, String.class}).invoke(callback, state, msg);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Acts on the phone instead of informing listeners: ANSWER picks up, HANGUP ends the call, and
     * any other mode is ignored.
     */
    @Override
    public void onCallStateChangeReceived(CallStatusMode mode) {
        if (mode == CallStatusMode.ANSWER) {
            acceptCall();
        } else if (mode == CallStatusMode.HANGUP) {
            rejectCall();
        }
    }


    /**
     * Hands the TelephonyManager and the method name "endCall" to ReflectUtils. Any exception,
     * including one caused by a null context before onCreate, is caught and only logged.
     */
    public void rejectCall() {
        String methodName = "endCall";

        try{
            // The service is fetched on each call rather than cached, so it always comes from the
            // current static context.
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            ReflectUtils.reflect(tm).method(methodName);
        }catch (Exception e){
            DebugLogger.d("BLEService",e.getMessage());
        }

    }

    /**
     * Same reflective path as rejectCall, with "answerRingingCall"; failures are logged with their
     * stack trace through Log.d.
     */
    public void acceptCall() {

        String methodNmae = "answerRingingCall";

        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            ReflectUtils.reflect(tm).method(methodNmae);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }

    }

    /**
     * Forwards the unit setting to listeners keyed "onSportsUnitReceived".
     */
    @Override
    public void onSportsUnitReceived(SportsUnitMode model) {
        DebugLogger.d(TAG, "onSportsUnitReceived");
        List<Object> list = callbackMap.get("onSportsUnitReceived");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsUnitReceived", new Class[]{SportsUnitMode.class}).invoke(callback, model);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Listeners need a public method of this exact name that takes one SwithMode.
     */
    @Override
    public void onDrinkWaterAlarmReceiver(SwithMode swithMode) {
        DebugLogger.d(TAG, "onDrinkWaterAlarmReceiver");
        List<Object> list = callbackMap.get("onDrinkWaterAlarmReceiver");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onDrinkWaterAlarmReceiver", new Class[]{SwithMode.class}).invoke(callback, swithMode);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The key and the method name use the same string, so renaming one without the other stops
     * delivery.
     */
    @Override
    public void onSportsResultReceiver(SportsReult reult) {
        DebugLogger.d(TAG, "onSportsResultReceiver");
        List<Object> list = callbackMap.get("onSportsResultReceiver");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsResultReceiver", new Class[]{SportsReult.class}).invoke(callback, reult);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The time is boxed for invoke and unboxed into the listener's long parameter, which is
     * matched by long.class.
     */
    @Override
    public void onSportsHeartReceiver(long time, List<Heartrate> heartrateList) {
        DebugLogger.d(TAG, "onSportsHeartReceiver");
        List<Object> list = callbackMap.get("onSportsHeartReceiver");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsHeartReceiver", new Class[]{long.class, List.class}).invoke(callback, time, heartrateList);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Only time and the pace list are passed on; state is not forwarded, so a listener must
     * declare a method that takes (long, List).
     */
    @Override
    public void onSportsPeiSpeedReceive(SportsUnitMode state, long time, List<Integer> peiSupped) {
        DebugLogger.d(TAG, "onSportsPeiSpeedReceive");
        List<Object> list = callbackMap.get("onSportsPeiSpeedReceive");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsPeiSpeedReceive", new Class[]{long.class, List.class}).invoke(callback, time, peiSupped);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Forwards the process bean unchanged to listeners keyed "onSportsProcessDataReceive".
     */
    @Override
    public void onSportsProcessDataReceive(SprotProcessBean processBean) {
        DebugLogger.d(TAG, "onSportsProcessDataReceive");
        List<Object> list = callbackMap.get("onSportsProcessDataReceive");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsProcessDataReceive", new Class[]{SprotProcessBean.class}).invoke(callback, processBean);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Passes the sport type and its new state, in that order.
     */
    @Override
    public void onSportsStateChangeReceive(SportsMode sportsMode, SportsState sportsState) {
        DebugLogger.d(TAG, "onSportsStateChangeReceive");
        List<Object> list = callbackMap.get("onSportsStateChangeReceive");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onSportsStateChangeReceive", new Class[]{SportsMode.class, SportsState.class}).invoke(callback, sportsMode, sportsState);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Context context1) {
        // initializeManager reads the static context, so it is stored before super.onCreate runs.
        context = context1;
        super.onCreate(context1);
        // The binder is created last; until then disConnectBle does nothing.
        this.Binder = new myLocalBinder();
    }

    /**
     * Maps a callback method name to the listeners for it, in registration order. The field
     * initializer runs at construction, so the map exists before onCreate.
     */
    public HashMap<String, List<Object>> callbackMap = new HashMap<>();


    /**
     * Builds or fetches the device manager from the static context and wires its replies back to
     * this service.
     */
    @Override
    protected DeviceControl<CmdCallback> initializeManager() {
        bleManager = Device.getManagerInstance(context);
        // Registering this instance as the callback is what routes every device reply into the
        // receivers above.
        bleManager.setManagerCallbacks(this);
        DebugLogger.i(TAG, "initializeManager");
        return bleManager;

    }

    private String addr = "00:00:00:00";

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Clears the link-loss flag after the base class has handled the connection.
        LINKLOSS=false;

        // GetConnectedDevice is read twice, once for the name and once for the address, which are
        // both copied into the base class before subscribers hear of the connection.
        super.setmDeviceName(bleManager.GetConnectedDevice().getName());
        super.setmDeviceAddress(bleManager.GetConnectedDevice().getAddress());
        DebugLogger.d(TAG, "onDeviceConnected");
        EvenMessage.BLEConnect.Connected connected = new EvenMessage.BLEConnect.Connected();
        EventBus.getDefault().post(connected);
    }

    /**
     * Leaves LINKLOSS unchanged; only a link loss sets it, and a connect or successful bind clears
     * it.
     */
    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        DebugLogger.d(TAG, "onDeviceDisconnected");
        EvenMessage.BLEConnect.Disconnected disconnected = new EvenMessage.BLEConnect.Disconnected();
        EventBus.getDefault().post(disconnected);

    }

    @Override
    public void onLinklossOccur() {
        super.onLinklossOccur();
        // Marks the loss so that a later connect or successful bind can clear it. The base class's own
        // handling runs first.
        LINKLOSS=true;
        DebugLogger.d(TAG, "onLinklossOccur");
        // The event is posted after the flag is set, so subscribers that read LINKLOSS see true.
        EvenMessage.BLEConnect.LinkLoss disconnected = new EvenMessage.BLEConnect.LinkLoss();
        EventBus.getDefault().post(disconnected);

    }


    /**
     * Reached from the base class and from onBindReceived on SUCCESS; both paths notify the
     * "onBonded" listeners and post a Bonded event.
     */
    @Override
    public void onBonded() {
        super.onBonded();
        DebugLogger.d(TAG, "onBonded");
        List<Object> list = callbackMap.get("onBonded");
        if (list != null) {
            for (Object callback : list) {
                try {
                    callback.getClass().getMethod("onBonded").invoke(callback);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // Posted after the listeners have been called, so reflective listeners run before EventBus
        // subscribers.
        EvenMessage.BLEConnect.Bonded disconnected = new EvenMessage.BLEConnect.Bonded();
        EventBus.getDefault().post(disconnected);


    }


    /**
     * The base class handles the error first; the app receives it only through EventBus.
     */
    @Override
    public void onError(String message, int errorCode) {
        super.onError(message, errorCode);
        DebugLogger.d(TAG, "onError");
        // The event constructor takes the code first and the message second, the reverse of this
        // method's parameter order.
        EvenMessage.BLEConnect.Error error = new EvenMessage.BLEConnect.Error(errorCode, message);
        EventBus.getDefault().post(error);


    }

    /**
     * Delegates to the binder's disconnect; before onCreate the binder is null and the call is a
     * no-op.
     */
    @Override
    public void disConnectBle() {
        if (Binder != null) {
            Binder.disconnect();
        }


    }

    /**
     * Returned to bound clients; besides exposing the service, it manages the listener lists in
     * callbackMap for the outer instance.
     */
    public class myLocalBinder extends LocalBinder {
        public BLEService getService() {
            return BLEService.this;
        }

        /**
         * The key must equal a receiver's method name, for example "onBatteryReceived", or the
         * listener is never called. One object may be registered under several keys.
         */
        public void addCallback(String key, Object callback) {
            List<Object> list = callbackMap.get(key);
            // Creates the list on first use, so a key exists in the map only after at least one
            // registration.
            if (list == null) {
                list = new ArrayList<>();
                callbackMap.put(key, list);
            } else {
                // contains compares with equals, so an equal listener is not added twice and each
                // registration is delivered once per event.
                if (list.contains(callback)) {
                    return;
                }
            }
            list.add(callback);
            DebugLogger.d(TAG, "addCallback " + key);
        }

        /**
         * Removes the first equal entry; an unknown key or an absent listener changes nothing. An
         * emptied list stays in the map, and dispatch over it simply calls no one.
         */
        public void removeCallback(String key, Object callback) {
            List<Object> list = callbackMap.get(key);
            if (list != null) {
                list.remove(callback);
            }
            DebugLogger.d(TAG, "removeCallback " + key);
        }
    }


}
