/*
 * CLOSE, HEARTRATE and BLOODPRESSURE go out as 1, 2 and 3.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * What syncData asks for; ALL goes out as 0xFF, the others as their ordinal.
 */
public enum SyncDataMode {
    ALL,
    CLOSE,
    HEARTRATE,
    BLOODPRESSURE
}
