/*
 * Adds up one day's sleep segments as they are fed in through addSleep. Each segment's length goes
 * to the deep, light or wake total according to its mode; deep and light lengths also go to
 * sleepTimeSum; and every segment is kept in sleepList. sTime comes from the first segment added
 * and eTime from the last, so segments must arrive in time order. The plain setters overwrite
 * single totals without touching sleepTimeSum or the list.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SleepMode;

import java.util.ArrayList;
import java.util.List;

public class SleepBean {
    private String date;
    private int lightSleepTime;
    private int deepSleepTime;
    private int wakeupTime;
    private int sleepTimeSum;
    private List<Sleep> sleepList = new ArrayList<>();

    /**
     * These hold the start of the first added segment and the end of the latest one, in the
     * segments' timestamp unit.
     */
    private int sTime;
    private int eTime;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addLightSleepTime(int millis) {
        this.lightSleepTime += millis;
        sleepTimeSum += millis;
    }

    public void addDeepSleepTime(int millis) {
        deepSleepTime += millis;
        sleepTimeSum += millis;
    }

    public void addWakeupTime(int millis) {
        wakeupTime += millis;
    }

    public void setsTime(int sTime) {
        this.sTime = sTime;
    }

    public void seteTime(int eTime) {
        this.eTime = eTime;
    }

    public void addSleep(Sleep sleep) {
        // Only an empty list sets sTime, so after setSleepList with a non-empty list the start is
        // not updated.
        if (sleepList.size() == 0) {
            setsTime(sleep.getStartTimestamps());
        }
        seteTime(sleep.getEndTimestamps());
        // A mode other than DEEP, LIGHT or WAKE, including null, adds to no total, yet the segment
        // is still stored.
        if (sleep.getMode() == SleepMode.DEEP) {
            addDeepSleepTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
        } else if (sleep.getMode() == SleepMode.LIGHT) {
            addLightSleepTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
        } else if (sleep.getMode() == SleepMode.WAKE) {
            addWakeupTime(getTimeMillis(sleep.getStartTimestamps(), sleep.getEndTimestamps()));
        }

        sleepList.add(sleep);
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public int getWakeupTime() {
        return wakeupTime;
    }

    public void setWakeupTime(int wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public int getSleepTimeSum() {
        return sleepTimeSum;
    }

    public void setSleepTimeSum(int sleepTimeSum) {
        this.sleepTimeSum = sleepTimeSum;
    }

    public int getsTime() {
        return sTime;
    }

    public int geteTime() {
        return eTime;
    }

    public List<Sleep> getSleepList() {
        return sleepList;
    }

    public void setSleepList(List<Sleep> sleepList) {
        this.sleepList = sleepList;
    }

    @Override
    public String toString() {
        return "SleepBean{" +
                "date='" + date + '\'' +
                ", lightSleepTime=" + lightSleepTime +
                ", deepSleepTime=" + deepSleepTime +
                ", wakeupTime=" + wakeupTime +
                ", sleepTimeSum=" + sleepTimeSum +
                ", sTime=" + sTime +
                ", eTime=" + eTime +
                ", sleepList=" + sleepList +
                '}';
    }

    /**
     * Returns end minus start; when start is later, it assumes the end falls on the next day of
     * 24*60 minutes. Example: start 1380 and end 60 give 1440 - 1380 + 60 = 120, while equal
     * values give 0.
     */
    private int getTimeMillis(int start, int end) {
        int millis = 0;
        if (start > end) {
            int d = 24 * 60 - start;
            millis = d + 0 + end;
        } else {
            int d = end - start;
            millis = d;
        }
        return millis;
    }
}
