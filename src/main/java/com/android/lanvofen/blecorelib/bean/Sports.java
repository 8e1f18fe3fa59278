/*
 * Holds one sports record: a date string, a timestamps value, its SportsMode, the sports time,
 * steps, distance and calories. Every field is set and read through plain accessors with no
 * checks, and no units are enforced here.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SportsMode;

import java.io.Serializable;

public class Sports implements Serializable {
    private String date;
    private int timestamps;
    /**
     * Null until setMode is called, and toString prints it as null rather than failing.
     */
    private SportsMode mode;
    private int sportsTime;
    private int step;
    private int distance;
    private int calorie;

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

    public SportsMode getMode() {
        return mode;
    }

    public void setMode(SportsMode mode) {
        this.mode = mode;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    /**
     * Quotes the date so an empty string stays visible; unlike MsgSwith, null fields print as null
     * here.
     */
    @Override
    public String toString() {
        return "Sports{" +
                "date='" + date + '\'' +
                ", timestamps=" + timestamps +
                ", mode=" + mode +
                ", sportsTime=" + sportsTime +
                ", step=" + step +
                ", distance=" + distance +
                ", calorie=" + calorie +
                '}';
    }
}
