/*
 * Holds one blood-pressure reading as a plain mutable record: a date string, a minute index, and
 * the low and high pressure values. All of them are set and read through simple accessors. Nothing
 * checks that low is below high, or that any value is in range.
 */
package com.android.lanvofen.blecorelib.bean;

/**
 * timestamps is the minute of the day that goes with date.
 */
public class BloodPressure {
    private String date;
    private int timestamps;
    private int low;
    private int high;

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

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
