/*
 * Holds one alarm setting as plain Serializable state: a ClockMode type, a repeat value, hour and
 * munite, a SwithMode state, text content and a vibration time. Setters store values without range
 * checks, so out-of-range hours or munite values pass through unchanged.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;

import java.io.Serializable;

public class Alarm implements Serializable {
    private ClockMode type;
    private int repeat;
    private int hour;
    private int munite;
    /**
     * Null until setOpened is called, and toString then prints it as null rather than failing.
     */
    private SwithMode opened;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    /**
     * Declared after its accessors; like the other int fields it is 0 until set.
     */
    private int vibrationTime;

    public ClockMode getType() {
        return type;
    }

    public void setType(ClockMode type) {
        this.type = type;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMunite() {
        return munite;
    }

    public void setMunite(int munite) {
        this.munite = munite;
    }

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    /**
     * Wraps content in single quotes, so an empty string prints as '' instead of vanishing from
     * the output.
     */
    @Override
    public String toString() {
        return "Alarm{" +
                "type=" + type +
                ", repeat=" + repeat +
                ", hour=" + hour +
                ", munite=" + munite +
                ", opened=" + opened +
                ", content='" + content + '\'' +
                ", vibrationTime=" + vibrationTime +
                '}';
    }
}
