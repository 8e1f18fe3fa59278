/*
 * Defers reflective method calls so they run together on the main thread shortly after being
 * requested. A caller records a call with enqueueApi, may check for an identical pending call with
 * hasQueuedApi, and then calls excuteApi, which posts a message to a main-looper Handler. When the
 * message is handled, every entry present at that moment is invoked in insertion order and then
 * removed. getDefault shares one queue and its list across callers.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.s1.lib.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 为减少回调到开发方的混乱的过程写的队列，滞后几毫秒执行
 */
public class ApiCallQueue {

    /**
     * Shared instance from getDefault; the public constructor still allows separate queues, each
     * with its own list and handler.
     */
    static private ApiCallQueue sQueue = new ApiCallQueue();

    private ArrayList<Methods> mMethods;

    public ApiCallQueue() {
        mMethods = new ArrayList<Methods>();
    }

    public static ApiCallQueue getDefault() {

        return sQueue;
    }

    /**
     * Bound to the main looper, so queued calls always run on the UI thread, whichever thread
     * called excuteApi.
     */
    private Handler mPrivateHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Size is read first, so entries appended by an invoked method are not run in this
            // pass and stay queued.
            int size = mMethods.size();
            ArrayList<Methods> array = new ArrayList<Methods>();
            for (int i = 0; i < size; i ++) {
                Methods m = mMethods.get(i);
                invoke(m);
                array.add(m);
            }

            // Entries are removed only after the loop, so indexes stay stable while invoking.
            // Methods keeps Object.equals, so remove matches by identity.
            for (int i = 0; i < array.size(); i ++ ) {
                mMethods.remove(array.get(i));
            }
        }
    };

    private void invoke(Methods methods) {
        try {
            // getDeclaredMethod sees only methods declared on apiClass itself. A lookup or call
            // failure is logged, and the remaining entries still run.
            Method m = methods.apiClass.getDeclaredMethod(methods.method, methods.classes);

            m.invoke(methods.object, methods.params);
        } catch (Exception e) {
            Log.e("ApiCallQueue", "call " + methods.method + " failed--------------");
            e.printStackTrace();
        }
    }

    public boolean hasQueuedApi(Class<?> clazz, Object object, String methodName, Class<?>[] classes) {
        for (Methods m : mMethods) {
            if (m.apiClass.equals(clazz) && m.method.equals(methodName) && Arrays.equals(m.classes, classes)) {
                // The receiver is compared by reference, so an equal but distinct object counts as
                // a different call.
                if (object == m.object) {
                    return true;
                }
            }
        }
        return false;
    }

    static class Methods {
        Class<?> apiClass;
        Object object;
        String method;
        Object[] params;
        Class<?>[] classes;
    }

    public void enqueueApi(Class<?> clazz, Object object, String methodName, Class<?>[] classes,
                           Object[] params) {
        Methods methods = new Methods();
        methods.method = methodName;
        methods.params = params;
        methods.apiClass = clazz;
        methods.classes = classes;
        methods.object = object;
        mMethods.add(methods);
        LogUtil.d("ApiCallQueue", "clazz:" + clazz + "  methodName:" + methodName);
    }

    public void excuteApi() {
        mPrivateHandler.sendEmptyMessage(0);
    }

}
