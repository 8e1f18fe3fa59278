/*
 * Holds a process-wide singleton that caches SDK values and tracks the app's activities. Values
 * are written into a locked key/value map with put, and commit copies the known keys into typed
 * fields that the getters read under the same lock, so a put is invisible to those getters until
 * commit runs. The constructor, run once from get(Context), stores the application context,
 * initialises the channel helper and builds the User-Agent string before any other call can reach
 * the instance. Activities passed to setCurrentActivity are kept as weak references so
 * destroyActivitiesAndExit can finish them newest first and then kill the process through a
 * main-thread handler.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.utils.BasicConfig;
import com.s1.lib.utils.ContextUtil;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.UDIDUtil;
import com.s1.lib.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SkynetCache for SDK. Some cached variables and Activity stack controller are
 * saved inside.
 */
public class SkynetCache {

    /* Indexes */
    public static final String KEY_USER_AGENT = "user_agent";
    /**
     * Keys for the two device identifiers stored during construction; they are read straight from
     * the map, not through commit.
     */
    private static final String KEY_OLD_UDID = "udid";
    private static final String KEY_NEW_UDID = "nudid";
    public static final String KEY_APK_MATE = "a_meta";
    public static final String KEY_PAY_MATE = "p_meta";
    public static final String KEY_CONSUMER_KEY = "consumer_key";
    public static final String KEY_CONSUMER_SECRET = "consumer_secret";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_TOKEN_SECRET = "token_secret";
    /**
     * Stored as a Boolean; commit treats a missing value as false.
     */
    public static final String KEY_TOKEN_READY = "is_token_ready";
    public static final String KEY_LEDOU_SOCIAL_ACCESS_TOKEN = "social_access_token";
    public static final String KEY_LEDOU_SOCIAL_TOKEN_SECRET = "social_token_secret";
    public static final String KEY_LEDOU_SOCIAL_TOKEN_READY = "is_social_token_ready";

    /**
     * Zero-length array used only as the monitor when the singleton is first created.
     */
    private static final byte[] SYNC = new byte[0];

    private static final String TAG = "SkynetCache";

    /**
     * Lower bound, in milliseconds, for the delay before the process is killed.
     */
    private static final long DEFAULT_EXIT_DELAY = 1500L;

    /* Kills the own process when a message arrives. */
    private static Handler sDestroyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so the kill runs on the main thread once a
            // delayed message comes due; any message, whatever its what value, ends the process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Created once by get(Context); get() throws until then.
     */
    private static SkynetCache sCache;

    /**
     * The constructor is private and only reached from get(Context), which passes
     * getApplicationContext(), so this is never an activity.
     */
    private Context mAppContext;

    /* ----- cached data comes from here ----- */
    private String mAccessToken;
    private String mTokenSecret;

    /**
     * Guards mValues in put and the typed fields in commit and every typed getter.
     */
    private ReentrantLock mLock = new ReentrantLock();
    /**
     * Staging map: put writes here, and the typed fields below change only when commit copies from
     * it.
     */
    private HashMap<String, Object> mValues = new HashMap<String, Object>();

    private String mConsumerKey;
    private String mConsumerSecret;
    /**
     * False until commit finds a true Boolean under KEY_TOKEN_READY.
     */
    private boolean mTokenReady;

    private String mUserAgent = null;

    private String mSocialAccessToken;
    private String mSocialTokenSecret;
    private boolean mSocialTokenReady;

    /* ----------------------------------------------------------------------- */

    private WeakReference<Activity> mCurrActivityRef;
    /**
     * Every activity ever passed to setCurrentActivity, oldest first; created lazily and emptied
     * only by destroyActivitiesAndExit.
     */
    private LinkedList<WeakReference<Activity>> mActivities;

    /**
     * Order matters: Channel.init must run before initUserAgent, because initUserAgent calls
     * Channel.resetChannelId, which reads through the context that init saves.
     */
    private SkynetCache(Context applicationContext) {
        mAppContext = applicationContext;

        BasicConfig.init(applicationContext);
        Channel.init(applicationContext);
        initUserAgent(applicationContext);
    }

    /**
     * Returns the singleton without creating it; throws RuntimeException if get(Context) has not
     * run yet.
     */
    public static SkynetCache get() {
        if (sCache == null) {
            throw new RuntimeException("get(Context) never called");
        }
        return sCache;
    }

    public android.content.Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Double-checked creation under SYNC, so concurrent first calls build a single instance; once
     * it exists the context argument is ignored.
     */
    public static SkynetCache get(Context context) {
        if (sCache == null) {
            synchronized (SYNC) {
                if (sCache == null) {
                    sCache = new SkynetCache(context.getApplicationContext());
                }
            }
        }

        return sCache;
    }

    /**
     * Builds the User-Agent as "SkyNet/2.0(" followed by key:value pairs joined by semicolons and
     * a closing ")", then stores it with both device ids and commits so getUserAgent returns it.
     * The deprecation suppression covers the one-argument URLEncoder.encode, which uses the
     * platform default charset.
     */
    @SuppressWarnings("deprecation")
    private void initUserAgent(Context context) {
        // Runs first so a channel id fetched on the first launch is already stored when
        // getChannelId is read below.
        Channel.resetChannelId();

        String uuid = ContextUtil.getUUID(context);
        String udid = UDIDUtil.getUdid(context);

        StringBuilder userAgent = new StringBuilder(256);

        userAgent.append("SkyNet/2.0(android:").append(Build.VERSION.RELEASE);
        userAgent.append(";channel:").append(getChannelId());
        userAgent.append(";udid:").append(udid);
        userAgent.append(";app_version:").append(ContextUtil.getVersionName(context));
        userAgent.append(";package:").append(context.getPackageName());
        userAgent.append(";sdk_version:").append(getSdkVersion());
        userAgent.append(";network_type:").append(ContextUtil.getNetworkType(context));
        userAgent.append(";imei:").append(ContextUtil.getDeviceId(context));
        userAgent.append(";device_brand:").append(Build.BRAND);
        userAgent.append(";device_model:").append(Build.MODEL);
        userAgent.append(";resolution:").append(ContextUtil.getResolutionAsString(context));
        userAgent.append(";lang:").append(Utils.getLanguage());
        userAgent.append(";cpu_freq:").append(ContextUtil.getCpuFre());
        // Only the app label is URL-encoded, so a label containing spaces, colons or semicolons
        // cannot break the key:value format.
        userAgent.append(";game_name:").append(URLEncoder.encode(ContextUtil.getLabel(context)));
        // need to mark this is encoded:true
        userAgent.append(";encoded:true)");

        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(TAG, "User-Agent:" + userAgent.toString());
        }

        put(KEY_OLD_UDID, uuid);
        put(KEY_NEW_UDID, udid);
        put(KEY_USER_AGENT, userAgent.toString());

        /* Cache it */
        commit();
    }

    /**
     * Stores a value under the lock; the typed getters see it only after commit. Putting null
     * replaces any earlier value with null.
     */
    public void put(String key, Object value) {
        mLock.lock();
        mValues.put(key, value);
        mLock.unlock();
    }

    /**
     * Reads the raw map entry, returning null for an unknown key; nothing is cast here.
     */
    public Object get(String key) {
        return mValues.get(key);
    }

    /**
     * Copies every known key from the map into the typed fields in one locked step, so the getters
     * never see half an update. A missing key sets its field to null and a missing ready flag sets
     * false; values under these keys must be Strings, or Booleans for the two ready flags, or the
     * cast fails.
     */
    public void commit() {
        mLock.lock();
        mConsumerKey = (String) mValues.get(KEY_CONSUMER_KEY);
        mConsumerSecret = (String) mValues.get(KEY_CONSUMER_SECRET);
        mAccessToken = (String) mValues.get(KEY_ACCESS_TOKEN);
        mTokenSecret = (String) mValues.get(KEY_TOKEN_SECRET);
        mSocialAccessToken = (String) mValues.get(KEY_LEDOU_SOCIAL_ACCESS_TOKEN);
        mSocialTokenSecret = (String) mValues.get(KEY_LEDOU_SOCIAL_TOKEN_SECRET);
        Boolean val = (Boolean) mValues.get(KEY_TOKEN_READY);
        mTokenReady = (val == null) ? false : val.booleanValue();

        val = (Boolean) mValues.get(KEY_LEDOU_SOCIAL_TOKEN_READY);
        mSocialTokenReady = (val == null) ? false : val.booleanValue();

        mUserAgent = (String) mValues.get(KEY_USER_AGENT);
        mLock.unlock();
    }

    /**
     * Each typed getter returns the value from the last commit, read under the lock.
     */
    public String getConsumerKey() {
        mLock.lock();
        String value = mConsumerKey;
        mLock.unlock();
        return value;
    }

    public String getConsumerSecret() {
        mLock.lock();
        String value = mConsumerSecret;
        mLock.unlock();
        return value;
    }

    public String getAccessToken() {
        mLock.lock();
        String value = mAccessToken;
        mLock.unlock();
        return value;
    }

    public String getTokenSecret() {
        mLock.lock();
        String value = mTokenSecret;
        mLock.unlock();
        return value;
    }

    public boolean isTokenReady() {
        mLock.lock();
        boolean value = mTokenReady;
        mLock.unlock();
        return value;
    }

    public String getSocialAccessToken() {
        mLock.lock();
        String value = mSocialAccessToken;
        mLock.unlock();
        return value;
    }

    public String getSocialTokenSecret() {
        mLock.lock();
        String value = mSocialTokenSecret;
        mLock.unlock();
        return value;
    }

    public boolean isSocialTokenReady() {
        mLock.lock();
        boolean value = mSocialTokenReady;
        mLock.unlock();
        return value;
    }

    public String getUserAgent() {
        mLock.lock();
        String userAgent = mUserAgent;
        mLock.unlock();
        return userAgent;
    }

    /**
     * Read from the map directly, so it is available without a commit; set during construction.
     */
    public String getOldUDID() {
        return (String) get(KEY_OLD_UDID);
    }

    public String getNewUDID() {
        return (String) get(KEY_NEW_UDID);
    }

    /**
     * When the resource config has a non-empty channel_from value, the id saved under
     * gc_channel_id wins if present; otherwise the resource channel_id is used. For online games a
     * saved channel_id preference overrides that, and when none is saved the resource value is
     * saved. Example: resource "A", online game, nothing saved: stores "A" and returns "A"; a
     * later call with "B" saved returns "B".
     */
    public String getChannelId() {
        if (!TextUtils.isEmpty(ResourceLoader.getDefault(mAppContext).getConfig(Channel.IS_FROME_GC))) {
            String channelId = BasicConfig.getString(Channel.GAME_CENTER_CHANNEL_ID);
            if (channelId != null) {
                LogUtil.d(TAG, "getChannelId channelId = " + channelId);
                return channelId;
            }
        }
        String channelIdFromRes = ResourceLoader.getDefault(mAppContext).getConfig("channel_id");

        if (SkynetConfig.isOnlineGame()) {
            String channelId = BasicConfig.getString("channel_id");
            // if the channel id stored is empty, put channel id from
            // resources, or
            // return the channel id stored
            if (TextUtils.isEmpty(channelId))
                BasicConfig.putString("channel_id", channelIdFromRes);
            else
                channelIdFromRes = channelId;
        }

        return channelIdFromRes;
    }

    /**
     * For game_type, when the sns_switchable config is "true" in any case, returns the online game
     * type as a string instead of the resource value; every other key comes from the resource
     * config. The inner lookup of sns_switchable takes the else branch, so it does not recurse
     * further.
     */
    public String getConfig(String key) {
        if (key.equalsIgnoreCase("game_type")
                && "true".equalsIgnoreCase(getConfig("sns_switchable"))) {
            LogUtil.d(TAG, "sns_switchable is true");
            return "" + SkynetConfig.getOnlineGameType();
        } else {
            return ResourceLoader.getDefault(mAppContext).getConfig(key);
        }
    }

    public String getSdkVersion() {
        return ResourceLoader.getDefault(mAppContext).getConfig("sdk_version");
    }

    /**
     * Throws NullPointerException on null. Replaces the current-activity reference and appends a
     * separate weak reference to the stack, so clearing the old current reference leaves its stack
     * entry in place; passing the same activity twice adds it twice.
     */
    public void setCurrentActivity(android.app.Activity currentActivity) {
        if (currentActivity == null)
            throw new NullPointerException("null passed to setCurrentActivity(Activity)");

        /*
         * The former activity reference may be weakly referenced already, so we
         * can just ignore it.
         */
        if (mCurrActivityRef != null) mCurrActivityRef.clear();
        /* Set current activity as weak reference */
        mCurrActivityRef = new WeakReference<Activity>(currentActivity);

        if (mActivities == null) mActivities = new LinkedList<WeakReference<Activity>>();

        mActivities.add(new WeakReference<Activity>(currentActivity));
    }

    /**
     * Null when no activity was set or the last one has been garbage collected.
     */
    public Activity getCurrentActivity() {
        return mCurrActivityRef != null ? mCurrActivityRef.get() : null;
    }

    /**
     * To call this method for destroying all activities and exiting.
     * 
     * @param delayMillis delay before the process is killed, at least
     *            DEFAULT_EXIT_DELAY
     */
    public void destroyActivitiesAndExit(long delayMillis) {
        // Walks the stack from newest to oldest, finishing each activity still reachable, then
        // empties it before scheduling the kill.
        try {
            // Thrown only to log the caller's stack trace.
            throw new RuntimeException("called destroyActivitiesAndExit.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mActivities != null) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity ref = mActivities.get(i).get();
                if (ref != null) {
                    ref.finish();
                }
            }

            mActivities.clear();
        }

        // Example: a delay of 0 or 1000 becomes 1500, while 3000 stays 3000; each call queues one
        // more kill message.
        if (delayMillis <= DEFAULT_EXIT_DELAY) delayMillis = DEFAULT_EXIT_DELAY;

        sDestroyHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * True while a kill message is queued, that is after destroyActivitiesAndExit and before the
     * process ends.
     */
    public boolean isDestroyingSelf() {
        return sDestroyHandler.hasMessages(0);
    }

    /**
     * Does nothing; pausing an activity leaves the stack and current reference unchanged.
     */
    public void onPause(Activity activity) {
    }

    /**
     * Works out the channel id on the first launch only, from a content provider selected by the
     * channel_from config, and saves it under gc_channel_id for getChannelId.
     */
    private static class Channel {
        private static final String TAG = "Channel";

        public static final String GAME_CENTER_CHANNEL_ID = "gc_channel_id";

        /**
         * Preference flag set on the first run, so later runs skip the provider lookup while it
         * stays stored.
         */
        public static final String HAS_LANCHED = "lanched_before";

        private static final String GAME_CENTER_PROVIDER_COMMON_PREFIX = "com.idreamsky.gc";

        public static final String IS_FROME_GC = "channel_from";

        /**
         * Set by init; every lookup below resolves content through it.
         */
        private static Context sAppContext;

        public static void init(Context applicationContext) {
            sAppContext = applicationContext;
        }

        /**
         * "1" queries providers whose authority starts with the common prefix, "2" queries one
         * fixed provider, and any other value looks nothing up. The flag is saved before the
         * lookup, so a lookup that returns null is not retried, and a null result stores nothing.
         */
        public static void resetChannelId() {

            String isFromGC = ResourceLoader.getDefault(sAppContext).getConfig(IS_FROME_GC);

            boolean hasLaunched = BasicConfig.getBoolean(HAS_LANCHED);

            if (!hasLaunched) {

                BasicConfig.putBoolean(HAS_LANCHED, true);

                String tmpChannelId = null;

                if ("1".equals(isFromGC)) {
                    tmpChannelId = getChannelIdFromGameCenter();
                } else if ("2".equals(isFromGC)) {
                    tmpChannelId = getChannelIdFromGPlus();
                }

                if (tmpChannelId != null) BasicConfig.putString(GAME_CENTER_CHANNEL_ID,
                        tmpChannelId);

            }

        }

        /**
         * Lists installed packages with their providers through reflection; if that call fails the
         * list stays null and nothing is queried. An authority equal to the prefix is queried at
         * once, longer ones are queued and tried in order only when that gave no id, stopping at
         * the first non-null result. If several packages declare the exact authority, the last
         * query's result is kept, even if null.
         */
        @SuppressWarnings("unchecked")
        private static String getChannelIdFromGameCenter() {
            String channelId = null;
            List<PackageInfo> packageInfo = null;

            List<String> providers = new ArrayList<String>();

            try {
                Method getInstalledPackages = PackageManager.class.getDeclaredMethod(
                        "getInstalledPackages", new Class[]{Integer.TYPE});
                packageInfo = (List<PackageInfo>) getInstalledPackages.invoke(
                        sAppContext.getPackageManager(), PackageManager.GET_PROVIDERS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                for (PackageInfo info : packageInfo) {
                    ProviderInfo[] providerInfos = info.providers;

                    if (providerInfos != null) {
                        for (ProviderInfo provider : providerInfos) {

                            if (provider != null
                                    && provider.authority != null
                                    && provider.authority
                                            .startsWith(GAME_CENTER_PROVIDER_COMMON_PREFIX)) {
                                if (provider.authority.equals(GAME_CENTER_PROVIDER_COMMON_PREFIX)) {
                                    channelId = getChannelIdFromContentProvider(provider.authority);
                                } else {
                                    providers.add(provider.authority);
                                }
                            }
                        }
                    }
                }
            }

            if (channelId == null) {
                for (String provider : providers) {
                    channelId = getChannelIdFromContentProvider(provider);
                    if (channelId != null) {
                        break;
                    }
                }
            }
            LogUtil.d(TAG, "getChannelIdFromGameCenter channelId = " + channelId);

            return channelId;
        }

        private static String getChannelIdFromContentProvider(String authority) {
            String channelId = null;
            Uri uri = Uri.parse("content://" + authority + "/channel_id");
            Cursor cursor = null;
            try {
                cursor = sAppContext.getContentResolver().query(uri,
                        new String[]{"channel_id"}, null, null, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                if (cursor.moveToNext()) channelId = cursor.getString(0);
                cursor.close();
            }
            if (SkynetConfig.DEBUG_VERSION)
                Log.d(TAG, "getChannelIdFromContentProvider channelId = " + channelId);
            return channelId;
        }

        /**
         * Same single-row query against one fixed authority.
         */
        private static String getChannelIdFromGPlus() {
            String channelId = null;
            Uri uri = Uri.parse("content://is.cc.mobile.g.c/channel_id");
            Cursor cursor = sAppContext.getContentResolver().query(uri,
                    new String[]{"channel_id"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) channelId = cursor.getString(0);
                cursor.close();
            }
            Log.d("test", "getChannelIdFromContentProvider channelId = " + channelId);
            return channelId;
        }
    }
}
