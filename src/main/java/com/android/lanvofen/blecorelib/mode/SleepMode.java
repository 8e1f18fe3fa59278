/*
 * DEEP, LIGHT and WAKE match bytes 0, 1 and 2.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Sleep state; the device's sleep-state byte is the ordinal.
 */
public enum SleepMode {
    DEEP,
    LIGHT,
    WAKE
}
