/*
 * Persists one heart-rate reading as a LitePal row; initHeartRate copies the date, the minute of
 * the day and the rate from the BLE library's Heartrate bean, and the getters read them back.
 */
package com.lanvano.health.android3.database;

import com.android.lanvofen.blecorelib.bean.Heartrate;
import org.litepal.crud.DataSupport;

/**
 * One heart-rate reading: date "yyyy-MM-dd", timestamps in minutes of the day.
 */
public class HeartrateRowItem extends DataSupport {
    private int id;
    private String date;
    private int timestamps;
    /**
     * Shares its name with initHeartRate's parameter, which is why the field is written as
     * this.heartrate there.
     */
    private int heartrate;

    public String getDate() {
        return date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void initHeartRate(Heartrate heartrate) {
        date = heartrate.getDate();
        timestamps = heartrate.getTimestamps();
        this.heartrate = heartrate.getHeartrate();
    }
}
