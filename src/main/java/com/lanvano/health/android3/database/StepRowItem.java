/*
 * Persists one day's step summary as a LitePal row with plain getters and setters. The date string
 * is repeated as year, month, day and week-of-year columns, so week and month views can be queried
 * by number rather than by parsing the string; callers have to set both forms together.
 */
package com.lanvano.health.android3.database;

import org.litepal.crud.DataSupport;

/**
 * The step summary of one day, date "yyyy-MM-dd".
 */
public class StepRowItem extends DataSupport {
    /**
     * Has no setter; LitePal assigns it on save.
     */
    private int id;
    private String date;
    /**
     * Lets one query pick the seven rows of a week without parsing dates.
     */
    private int weekOfYear;
    private int year;
    private int month;
    private int day;
    /**
     * step, calorie and distance are stored as the caller passes them; the units are not fixed
     * here.
     */
    private int step;
    private int calorie;
    private int distance;
    /**
     * Set only, never read back through this class.
     */
    private int duration;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
