/*
 * Tracks the app's live activities through one static lifecycle-callback object registered on the
 * Application. onActivityCreated appends to the list, onActivityDestroyed removes from it, and
 * getActivityList hands out that same list. init has to run before any activity is tracked.
 * getContext can instead fetch the Application through reflection on ActivityThread and then call
 * init. A started/stopped counter also sets a flag once no started activity remains.
 */
package com.lanvano.health.android3.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class ActivityCollectorUtils {

    private static Application sApplication;

    /**
     * Throws so that this static-only class cannot be instantiated, even through reflection.
     */
    private ActivityCollectorUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The first call stores app, or the reflected Application when app is null, and registers the
     * callbacks. Later calls act only when given an Application of a different class. A repeat
     * call with the same class does nothing, so one instance is never registered twice.
     */
    public static void init(final Application app) {
        if (sApplication == null) {
            if (app == null) {
                sApplication = getApplicationByReflect();
            } else {
                sApplication = app;
            }
            // Without this registration the list stays empty and ActivityCollector finds no
            // activities.
            sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
        } else {
            if (app != null && app.getClass() != sApplication.getClass()) {
                app.unregisterActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
                // Entries tracked under the previous Application are dropped before tracking
                // restarts on the new one.
                ACTIVITY_LIFECYCLE.mActivityList.clear();
                sApplication = app;
                sApplication.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE);
            }
        }
    }


    private static final ActivityLifecycleImpl ACTIVITY_LIFECYCLE = new ActivityLifecycleImpl();

    static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
        private final String TAG = "ActivityLifecycleImpl";
        /**
         * Kept in creation order. getActivityList returns this list itself, so every caller shares
         * it and can change it.
         */
        LinkedList<Activity> mActivityList = new LinkedList<>();

        /**
         * Rises on each start and falls on each stop. For example, A starts (1), B starts (2), A
         * stops (1), B stops (0), and the last step sets mIsBackground.
         */
        private int mForegroundCount = 0;
        private boolean mIsBackground = false;



        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            LogUtils.i(TAG, "onActivityCreated: ");
            mActivityList.add(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            mForegroundCount++;
            LogUtils.i(TAG, "onActivityStarted: "+mForegroundCount);

            if (mIsBackground) {
                mIsBackground = false;
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            LogUtils.i(TAG, "onActivityResumed: ");
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            LogUtils.i(TAG, "onActivityPaused: ");
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            mForegroundCount--;
            LogUtils.i(TAG, "onActivityStopped: "+mForegroundCount);
            // Using <= sets the flag even if the count ever drops below zero.
            if (mForegroundCount <= 0) {
                mIsBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {
            LogUtils.i(TAG, "onActivitySaveInstanceState: ");
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            LogUtils.i(TAG, "onActivityDestroyed: ");
            mActivityList.remove(activity);
        }


    }

    /**
     * 获取当前上下文
     *
     * @return Context
     */
    public static Context getContext() {
        if (sApplication != null) return sApplication;
        Application app = getApplicationByReflect();
        // With no prior init, the reflected Application is stored here and gets the callbacks, so
        // only activities created after this point are tracked.
        init(app);
        return app;
    }

    /**
     * Calls ActivityThread.currentActivityThread() and then getApplication() on it through
     * reflection. A null result throws at once, and each caught reflection failure is printed and
     * ends in the throw at the bottom. Callers therefore get either a non-null Application or a
     * NullPointerException.
     */
    private static Application getApplicationByReflect() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    private static final String TAG = "CMCCWatchs";

    public static LinkedList<Activity> getActivityList() {
        return ACTIVITY_LIFECYCLE.mActivityList;
    }
}
