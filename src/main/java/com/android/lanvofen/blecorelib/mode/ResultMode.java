/*
 * FAIL matches state byte 1 and WAIT byte 2.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Bind result; the device's state byte is the ordinal (0 = SUCCESS).
 */
public enum ResultMode {
    SUCCESS,
    FAIL,
    WAIT
}
