/*
 * A single accessor, bracelet(), returns SPUtils.Global(); NoticeUtils reads its key_msg_switch
 * list through it.
 */
package com.lanvano.health.android3.database;

import com.android.lanvofen.blecorelib.utils.SPUtils;

/**
 * The app's key/value settings: the same store as the BLE library's SPUtils.
 */
public class Settings {
    public static SPUtils bracelet() {
        return SPUtils.Global();
    }
}
