/*
 * Contract for an activity feature plugin covering login notice, registration, rewards, rank
 * display, score reporting and listing, with most results delivered through a PluginResultHandler
 * rather than return values.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

public interface ActivityInterface extends PluginInterface {
    @Deprecated
    boolean isExistActivity();

    @Deprecated
    String getActivityInfo();

    void onUserLogin();

    /**
     * Callback form of getActivityInfo; the string-returning form above is deprecated.
     */
    void getActivityInfo(PluginResultHandler handler);

    @Deprecated
    void register(String nickName, String photoPath, PluginResultHandler handler);

    void showRegistInfoView(Activity activity, PluginResultHandler handler);

    void getActivityRewards(String activityId, PluginResultHandler handler);

    public void showRankView(Activity activity, PluginResultHandler handler);

    public void reportActivityScore(float score, String gameId, boolean lastSubmit);

    public void getActivityList(int type, PluginResultHandler handler);
}
