/*
 * Persists one bracelet alarm as a LitePal row. initClock copies an Alarm from the BLE library,
 * storing its two enums as ordinals and its repeat mask as a plain int; the setters then let the
 * user edit the time, the days and the switch.
 */
package com.lanvano.health.android3.database;

import com.android.lanvofen.blecorelib.bean.Alarm;
import org.litepal.crud.DataSupport;

/**
 * One alarm: type is a ClockMode ordinal, repeat a day mask (bit0 Monday .. bit6 Sunday), opened a SwithMode ordinal.
 */
public class ClockRowItem extends DataSupport {
    /**
     * Has no setter; LitePal assigns it on save and uses it to address the row for updates.
     */
    private int id;
    private int type;
    /**
     * For example, Monday, Wednesday and Friday set bits 0, 2 and 4: 1 + 4 + 16 = 21; 0 sets no
     * day.
     */
    private int repeat;
    private int hour;
    private int minute;
    private int opened;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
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

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public void initClock(Alarm alarm) {
        type = alarm.getType().ordinal();
        repeat = alarm.getRepeat();
        hour = alarm.getHour();
        // getMunite is the BLE library's spelling of the minute getter.
        minute = alarm.getMunite();
        // Ordinals are stored, so reordering the ClockMode or SwithMode constants would change
        // what existing rows mean.
        opened = alarm.getOpened().ordinal();
    }
}
