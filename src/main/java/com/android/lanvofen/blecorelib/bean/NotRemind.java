/*
 * Holds a do-not-disturb window as an on/off switch plus a start and an end time, each as an hour
 * and a minute. It implements Serializable because the whole object is saved at once. Every field
 * is a plain property with no checks.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Do-not-disturb period; stored whole under "key_notremind".
 */
public class NotRemind implements Serializable {
    /**
     * A new instance starts switched off, so a fresh window is inactive until set to ON. The hour
     * and minute setters accept any int; nothing checks that the end comes after the start.
     */
    private SwithMode opened = SwithMode.OFF;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
