package com.android.lanvofen.blecorelib.mode;

/**
 * 运动单位状态
 */
public enum SportsUnitMode {
    /**
     * Unit system used for sport data on the device.
     */
    METRIC,//米制
    IMPERIAL//英制
}
