/*
 * Has a single constant, so the byte sent is always 0.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Reset kind sent with 0x09 (ordinal).
 */
public enum ResetMode {
    FACTORY
}
