/*
 * Collects the figures of one finished sport session: start and end times, the sport state,
 * duration, steps, distance, calories, sports time, speed, heart-rate extremes and three
 * short-valued fields. It is a plain mutable holder with no logic. Every field keeps whatever the
 * parser sets, and each stays 0 or null until then.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SportsMode;

/**
 * One sport session (0x2E); times in ms.
 */
public class SportsReult {
    /**
     * Start and end are stored separately; the class never derives duration or sportsTime from
     * them, so those fields hold exactly what was set.
     */
    private long startTime;
    private long endTime;
    /**
     * Null until set; a reader must handle a session whose state was never filled in.
     */
    private SportsMode sportsState;
    private int duration;
    private int step;
    private int distance;
    private int calorie;
    private int sportsTime;
    private float speed;
    /**
     * Kept as short, so a caller passing a wider value must cast it, and anything outside -32768
     * to 32767 wraps around.
     */
    private short pi;
    private short buping;
    private short bufu;
    /**
     * The two heart fields are independent; nothing checks that avgHeart stays at or below
     * maxHeart.
     */
    private int maxHeart;
    private int avgHeart;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public SportsMode getSportsState() {
        return sportsState;
    }

    public void setSportsState(SportsMode sportsState) {
        this.sportsState = sportsState;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public short getPi() {
        return pi;
    }

    public void setPi(short pi) {
        this.pi = pi;
    }

    public short getBuping() {
        return buping;
    }

    public void setBuping(short buping) {
        this.buping = buping;
    }

    public short getBufu() {
        return bufu;
    }

    public void setBufu(short bufu) {
        this.bufu = bufu;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public int getAvgHeart() {
        return avgHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }
}
