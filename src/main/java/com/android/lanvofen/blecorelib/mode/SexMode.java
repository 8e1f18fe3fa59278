/*
 * Reordering constants would change the byte sent for each sex.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Sex sent with the person info (ordinal: 0 male, 1 female).
 */
public enum SexMode {
    MALE,
    FEMALE
}
