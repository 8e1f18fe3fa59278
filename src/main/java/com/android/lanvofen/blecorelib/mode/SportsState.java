/*
 * Sport session states: STOP, START, PAUSE.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * 运动状态start、pause、stop
 */
public enum SportsState {
    STOP,
    START,
    PAUSE
}
