/*
 * Base whose share call ignores both the activity and the message map, so a subclass must override
 * it to share anything.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;

import java.util.HashMap;

public abstract class QQAbstract extends Plugin implements QQInterface {

    @Override
    public void sendQQShareMessage(Activity activity,
                                   HashMap<String, Object> messages) {
    }
}
