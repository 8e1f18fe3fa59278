/*
 * Holds one blood-oxygen reading as a plain mutable record: a date string, a minute index and an
 * integer value. All three are set and read through simple accessors with no checks.
 */
package com.android.lanvofen.blecorelib.bean;

/**
 * timestamps is the minute of the day that goes with date.
 */
public class BloodOxygen {
    private String date;
    private int timestamps;
    private int value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
