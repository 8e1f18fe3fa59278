package com.android.lanvofen.blecorelib.mode;

public enum GearBoxMode {
    /**
     * Pause or resume for the gear box command.
     */
    PAUSE,//暂停
    RESUME //继续或开始
}
