/*
 * ERROR and REJECT are separate, letting listeners tell failure from refusal.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Firmware/UI update progress reported to onOtaUpdateReceived.
 */
public enum OtaMode {
    START,
    PROGRESS,
    FINISH,
    ERROR,
    REJECT
}
