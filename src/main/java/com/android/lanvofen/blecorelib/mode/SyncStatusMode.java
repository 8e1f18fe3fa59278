/*
 * START matches byte 0 and FINISH byte 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Data sync state; the device's 0x21 byte is the ordinal.
 */
public enum SyncStatusMode {
    START,
    FINISH
}
