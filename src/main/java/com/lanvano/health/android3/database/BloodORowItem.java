/*
 * Persists one blood-oxygen reading as a LitePal row through DataSupport. The date string is
 * stored beside separate year, month, day and week-of-year columns, which have only setters, so
 * callers have to fill both forms to keep queries on either of them in step.
 */
package com.lanvano.health.android3.database;

import org.litepal.crud.DataSupport;

/**
 * One blood-oxygen reading: date "yyyy-MM-dd", timestamps in minutes of the day, value in %.
 */
public class BloodORowItem extends DataSupport {
    /**
     * There is no setter, so this stays 0 until LitePal assigns it on save.
     */
    private int id;
    private String date;
    /**
     * Minutes since midnight, for example 510 for 08:30, so a single day spans 0 to 1439.
     */
    private int timestamps;
    private int value;
    /**
     * Written but never read back through this class; LitePal queries can still filter on it.
     */
    private int weekOfYear;
    private int year;
    private int month;
    private int day;

    public int getId() {
        return id;
    }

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

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
