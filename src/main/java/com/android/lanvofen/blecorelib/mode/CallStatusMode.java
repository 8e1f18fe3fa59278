package com.android.lanvofen.blecorelib.mode;

/**
 * 通话状态
 * 挂断、接听
 */
public enum  CallStatusMode {
    /**
     * Call action sent to or reported by the device.
     */
    HANGUP,//挂电话
    ANSWER // 接听电话

}
