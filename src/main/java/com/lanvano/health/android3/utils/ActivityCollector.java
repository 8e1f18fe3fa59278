/*
 * Acts on the activity list kept by ActivityCollectorUtils: it returns the newest live activity,
 * finishes all of them, or finishes all but MainActivity instances, and its isFinishing checks
 * skip activities already closing.
 */
package com.lanvano.health.android3.utils;

import android.app.Activity;

import com.lanvano.health.android3.activity.CompleteMaterialActivity;
import com.lanvano.health.android3.activity.MainActivity;

import java.util.LinkedList;

public class ActivityCollector {

    public static Activity getActivity(){
        LinkedList<Activity> activities = ActivityCollectorUtils.getActivityList();
        // An empty list gives null; otherwise this is the most recently created activity not yet
        // destroyed, which need not be the visible one.
        return activities.isEmpty() ? null : activities.getLast();
    }
    public static void finishAll() {
        for (Activity activity : ActivityCollectorUtils.getActivityList()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 回到app主界面，清除其他界面
    */
    public static void forwardToHome() {
        Activity activity = getActivity();
        // If the newest activity is a CompleteMaterialActivity, the method returns without
        // finishing anything.
        if (activity != null && activity instanceof CompleteMaterialActivity) {
            return;
        }
        for (Activity otherActivity : ActivityCollectorUtils.getActivityList()) {
           if (otherActivity instanceof MainActivity){
               continue;
           }
           if (!otherActivity.isFinishing()) {
               otherActivity.finish();
           }
        }
    }
}
