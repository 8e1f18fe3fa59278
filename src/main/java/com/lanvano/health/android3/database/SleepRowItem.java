/*
 * Persists one night's sleep summary as a LitePal row, with plain getters and setters and no logic
 * of its own. The night is found by its date string or by the separate year, month, day and
 * week-of-year columns; the deep, light and wake totals sit beside an overall duration, and the
 * per-segment detail is kept as a single JSON string.
 */
package com.lanvano.health.android3.database;

import org.litepal.crud.DataSupport;

/**
 * The sleep of one night: durations in minutes, start and end in minutes of the day, detail the JSON list of Sleep.
 */
public class SleepRowItem extends DataSupport {
    /**
     * Assigned by LitePal on save; the setter-free id is 0 until then.
     */
    private int id;
    /**
     * Callers have to keep this string and the four numeric date columns in step, because nothing
     * here derives one from the other.
     */
    private String date;
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    /**
     * Deep, light and wake totals are stored as given, for example 120, 300 and 30 minutes.
     */
    private int deepSleep;
    private int lightSleep;
    private int wakeSleep;
    /**
     * Stored on its own; nothing here makes it equal the sum of the three parts, for example 120 +
     * 300 + 30 = 450.
     */
    private int sleepDuration;
    /**
     * A night that crosses midnight can end below its start: starting at 1380 (23:00) and ending
     * at 420 (07:00).
     */
    private int startTime;
    private int endTime;
    /**
     * Kept as text, so it must be parsed back into the segment list before use.
     */
    private String detail;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getWakeSleep() {
        return wakeSleep;
    }

    public void setWakeSleep(int wakeSleep) {
        this.wakeSleep = wakeSleep;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
