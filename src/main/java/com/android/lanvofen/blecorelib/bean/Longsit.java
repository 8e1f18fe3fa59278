/*
 * Holds a setting made of a SwithMode, a start and end hour and minute, a repeat value and a
 * duration. The setters take int, but the time and repeat getters narrow the value to byte, while
 * getDuration returns the full int.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;

import java.io.Serializable;

public class Longsit implements Serializable {
    private SwithMode mode;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private int repeat;
    private int duration;

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    /**
     * The cast keeps only the low 8 bits: 30 stays 30, but 200 reads back as -56.
     */
    public byte getStartMin() {
        return (byte) startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public byte getEndMin() {
        return (byte) endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public byte getStartHour() {
        return (byte) startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public byte getEndHour() {
        return (byte) endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    /**
     * Also narrowed to byte, so values from 128 to 255 come back negative; for example, 128 reads
     * back as -128.
     */
    public byte getRepeat() {
        return (byte) repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Not narrowed, unlike the time and repeat getters.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "Longsit{" +
                "mode=" + mode +
                ", startHour=" + startHour +
                ", startMin=" + startMin +
                ", endHour=" + endHour +
                ", endMin=" + endMin +
                ", repeat=" + repeat +
                ", duration=" + duration +
                '}';
    }
}
