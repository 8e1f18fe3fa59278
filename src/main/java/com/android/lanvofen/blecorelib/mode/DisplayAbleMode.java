/*
 * DISABLE is sent as 0 and ENABLE as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Whether a display page is enabled; the ordinal is the bit sent.
 */
public enum DisplayAbleMode {
    DISABLE,
    ENABLE
}
