/*
 * Seven constants cover bits 0-6; their order fixes each bit.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Time page style; bit i of the 0x0D bits is ordinal i.
 */
public enum TimeStyleMode {
    STYLE1,
    STYLE2,
    STYLE3,
    STYLE4,
    STYLE5,
    STYLE6,
    STYLE7
}
