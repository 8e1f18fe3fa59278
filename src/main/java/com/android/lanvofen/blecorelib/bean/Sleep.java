/*
 * Holds one sleep segment: a date string, a SleepMode, and start and end timestamps.
 * SleepBean.addSleep reads the mode to pick which total to add to, and treats the two timestamps
 * as minutes of a day that wrap when the end is smaller than the start.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SleepMode;

import java.io.Serializable;

public class Sleep implements Serializable {
    private String date;
    private SleepMode mode;
    /**
     * SleepBean compares this with endTimestamps, and a start later than the end is taken as
     * crossing midnight.
     */
    private int startTimestamps;
    private int endTimestamps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public SleepMode getMode() {
        return mode;
    }

    public void setMode(SleepMode mode) {
        this.mode = mode;
    }

    public int getStartTimestamps() {
        return startTimestamps;
    }

    public void setStartTimestamps(int startTimestamps) {
        this.startTimestamps = startTimestamps;
    }

    public int getEndTimestamps() {
        return endTimestamps;
    }

    public void setEndTimestamps(int endTimestamps) {
        this.endTimestamps = endTimestamps;
    }

    @Override
    public String toString() {
        return "Sleep{" +
                "date='" + date + '\'' +
                ", mode=" + mode +
                ", startTimestamps=" + startTimestamps +
                ", endTimestamps=" + endTimestamps +
                '}';
    }
}
