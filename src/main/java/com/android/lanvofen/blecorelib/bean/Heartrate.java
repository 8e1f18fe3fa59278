/*
 * Holds one heart rate sample: a date string, an int timestamps value and the rate itself, with
 * plain accessors and a toString for logging.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

public class Heartrate implements Serializable {
    private String date;
    private int timestamps;
    private int heartrate;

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

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    /**
     * Quotes the date, so an empty string stays visible in the printed form.
     */
    @Override
    public String toString() {
        return "Heartrate{" +
                "date='" + date + '\'' +
                ", timestamps=" + timestamps +
                ", heartrate=" + heartrate +
                '}';
    }
}
