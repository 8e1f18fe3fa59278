/*
 * Persists one sync slot of a day's activity as a LitePal row, filled by initSports from the BLE
 * library's Sports bean. Each row holds the day's running totals up to its slot, so the activity
 * within a slot is the difference from the previous row.
 */
package com.lanvano.health.android3.database;

import com.android.lanvofen.blecorelib.bean.Sports;
import org.litepal.crud.DataSupport;

/**
 * One sync slot of a day: step, distance (m) and calorie (cal) are running totals of the day.
 */
public class SportsRowItem extends DataSupport {
    private int id;
    private String date;
    /**
     * Minutes since midnight, so rows of one date sort in time order by this column.
     */
    private int timestamps;
    private int step;
    private int distance;
    private int calorie;

    public String getDate() {
        return date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    /**
     * Copies the bean as it is; the totals are not turned into per-slot amounts here. For example,
     * two rows with step 1200 then 1500 mean 300 steps in the later slot.
     */
    public void initSports(Sports sports) {
        date = sports.getDate();
        timestamps = sports.getTimestamps();
        step = sports.getStep();
        distance = sports.getDistance();
        calorie = sports.getCalorie();
    }
}
