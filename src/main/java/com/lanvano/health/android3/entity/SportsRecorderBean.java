/*
 * Holds one recorded sports session, with every metric, time and status stored as a String.
 * Callers must parse the numbers themselves, since no conversion or validation happens here.
 */
package com.lanvano.health.android3.entity;

public class SportsRecorderBean {

    public String sn;
    public String step;
    public String calorie;
    public String stepPerDis;
    public String sportMinit;
    public String minit;
    public String distance;
    public String startTime;
    public String endTime;
    public String type;
    public String stepRate;
    public String uploadStatus;
    public String averageHeartRate;
    public String maxHeartRate;
    public String averageSpeed;
    public String maxSpeed;
    public String averagePace;
    public String maxHight;
    public String minHight;
    public String averageHight;
    public String upDistance;
    public String downDistance;
    public String circle;
    public String stravaStatus;
}
