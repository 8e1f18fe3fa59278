/*
 * NORMAL matches byte 0 and CHARGING byte 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Battery state; the device's first 0x27 byte is the ordinal.
 */
public enum BatteryMode {
    NORMAL,
    CHARGING
}
