/*
 * IN is sent as 0 and OUT as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Camera mode sent with 0x81 (ordinal).
 */
public enum TakePhotoMode {
    IN,
    OUT
}
