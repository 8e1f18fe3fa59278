/*
 * Holds one sleep state reading and, when it is built, turns its date and minute-of-day timestamps
 * into epoch milliseconds. The stored date is replaced by what DateUtils.getDateYMD returns for
 * the given base and timestamps, so getDate may differ from the constructor argument.
 */
package com.android.lanvofen.blecorelib.bean;

import com.lanvano.health.android3.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SleepRealData {
    private String date;
    private int timestamps;
    private int state;
    private long timeMillis;

    public SleepRealData(String date, int timestamps, int state) {
        this.date = date;
        this.timestamps = timestamps;
        this.state = state;
        timeMillis = getTimeMillis(date, timestamps);
    }

    private long getTimeMillis(String baseTime, int timestamps) {

        long millis = 0;
        date = DateUtils.getDateYMD(baseTime, timestamps);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Splits timestamps into hours and minutes, so 90 becomes 01:30 after the date;
            // SimpleDateFormat then parses the text in the default time zone.
            String time = String.format("%s %02d:%02d", date, timestamps / 60, timestamps % 60);
            millis = fmt.parse(time).getTime();

        } catch (ParseException e) {
            // A date string the pattern cannot parse yields 0 instead of an exception.
            millis = 0;
        }
        return millis;
    }

    public String getDate() {
        return date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getState() {
        return state;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public String toString() {
        return "SleepRealData{" +
                "date='" + date + '\'' +
                ", timestamps=" + timestamps +
                ", state=" + state +
                ", timeMillis=" + timeMillis +
                '}';
    }
}
