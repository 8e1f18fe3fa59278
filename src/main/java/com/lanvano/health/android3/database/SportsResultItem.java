/*
 * Persists the summary of one finished workout as a LitePal row. Start and end are wall-clock
 * milliseconds, the sport type is an enum ordinal, and the totals sit in separate int columns.
 * Several columns, such as end time, sport minutes, step count and pace, have setters only, so
 * they are written here and can only be read back through LitePal queries.
 */
package com.lanvano.health.android3.database;

import org.litepal.crud.DataSupport;

/**
 * One workout: times in ms, mode a SportsMode ordinal, minit in seconds, calorie in cal.
 */
public class SportsResultItem extends DataSupport {
    /**
     * The string identifier stored with the workout, set by the caller.
     */
    private String sn;
    /**
     * Milliseconds, so it needs a long; an int would overflow.
     */
    private long startTime;
    private long endTime;
    /**
     * Reordering the SportsMode constants would change what stored values mean.
     */
    private int mode;
    /**
     * Seconds despite its name: 1800 here is a 30-minute workout.
     */
    private int minit;
    /**
     * Set only, so it is never read back through this class.
     */
    private int sportMinit;
    private int stepNum;
    private int distance;
    /**
     * Small calories: 250000 is 250 kcal.
     */
    private int calorie;
    private int maxHeartRate;
    private int averageHeartRate;
    /**
     * The only float column; units are not fixed here.
     */
    private float averageSpeed;
    /**
     * Set only, like endTime, sportMinit and stepNum.
     */
    private int averagePace;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMinit() {
        return minit;
    }

    public void setMinit(int minit) {
        this.minit = minit;
    }

    public void setSportMinit(int sportMinit) {
        this.sportMinit = sportMinit;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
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

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setAveragePace(int averagePace) {
        this.averagePace = averagePace;
    }
}
