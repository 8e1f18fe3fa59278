/*
 * Receives the figures of a sport in progress: time, duration, distance, calories, heart rate,
 * speed and peiSpeed. It exposes only setters, so nothing can read these values back through this
 * class.
 */
package com.android.lanvofen.blecorelib.bean;

/**
 * Live sport data (0x18); the app reads none of it yet.
 */
public class SprotProcessBean {
    private long timestamp;
    private int duration;
    private int distance;
    private int calorie;
    private int heartRate;
    private float speed;
    private short peiSpeed;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPeiSpeed(short peiSpeed) {
        this.peiSpeed = peiSpeed;
    }
}
