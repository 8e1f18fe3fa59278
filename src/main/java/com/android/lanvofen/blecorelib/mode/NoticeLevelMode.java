/*
 * DEFAULT is only for queries; LOW, MID and HIGH are levels.
 */
package com.android.lanvofen.blecorelib.mode;

public enum NoticeLevelMode {
    DEFAULT,//默认值， 只用于查询
    LOW,
    MID,
    HIGH
}
