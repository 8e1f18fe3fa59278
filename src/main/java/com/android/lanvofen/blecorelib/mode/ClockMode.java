package com.android.lanvofen.blecorelib.mode;

/**
 * 闹钟的使用场景分类
 * 常规的闹钟,智能闹钟,服药,喝水定时器
 */
public enum ClockMode{
    /**
     * Kind of alarm or timer set on the device.
     */
    GENERAL,//常规的闹钟
    SMART,//智能闹钟
    MEDICATION,// 服药
    DRINK//喝水定时器
}
