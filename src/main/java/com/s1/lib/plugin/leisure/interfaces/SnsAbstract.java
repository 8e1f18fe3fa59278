/*
 * Inert base for social network plugins: the friend, follower and bilateral list requests and both
 * post variants return without invoking their handlers, and token clearing does nothing. Every
 * method takes a platform id, yet none reads it here, so an override must dispatch on it itself.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class SnsAbstract extends Plugin implements SnsInterface {

    @Override
    public void getSinaFriends(Activity activity, int snsPlatformId,
                               PluginResultHandler handler) {
    }

    @Override
    public void postSnsMsg(Activity activity, int snsPlatformId, String subject,
                           byte[] photo, PluginResultHandler handler) {
    }

    @Override
    public void getSinaFollowers(Activity activity, int snsPlatformId,
                                 PluginResultHandler handler) {
    }

    @Override
    public void getSinaBilateral(Activity activity, int snsPlatformId,
                                 PluginResultHandler handler) {
    }

    /**
     * Overriding the shorter postSnsMsg leaves this overload, with its extra names and phones
     * arrays, still doing nothing.
     */
    @Override
    public void postSnsMsg(Activity activity, int snsPlatformId, String subject,
                           byte[] photo, String[] names, String[] phones, PluginResultHandler handler) {
    }

    @Override
    public void clearSnsToken(int snsPlatformId) {

    }
}
