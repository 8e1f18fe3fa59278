/*
 * Inert base for activity plugins: queries answer false or null, and calls that take a handler
 * return without invoking it, so a caller waiting on a callback gets none unless a subclass
 * overrides. The handler form of getActivityInfo is not implemented here, so the class stays
 * abstract and subclasses must supply it.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class ActivityAbstract extends Plugin implements ActivityInterface {


    @Override
    public boolean isExistActivity() {
        return false;
    }

    @Override
    public String getActivityInfo() {
        return null;
    }


    @Override
    public void getActivityList(int currLoginWay, PluginResultHandler handler) {

    }

    @Override
    public void onUserLogin() {
    }


    @Override
    public void register(String nickName, String photoPath, PluginResultHandler handler) {

    }

    @Override
    public void showRegistInfoView(Activity activity, PluginResultHandler handler) {

    }

    @Override
    public void getActivityRewards(String activityId, PluginResultHandler handler) {

    }

    @Override
    public void showRankView(Activity activity, PluginResultHandler handler) {

    }

    @Override
    public void reportActivityScore(float score, String activityId, boolean last) {

    }

}
