/*
 * Opens the bundled weather city database through SQLiteOpenHelper without defining any schema,
 * because both lifecycle callbacks are empty.
 */
package com.lanvano.health.android3.database.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens weather_city.db, which DatabaseUtil copies from the assets; the tables come with it.
 */
public class WeatherDataHelper extends SQLiteOpenHelper {

    public WeatherDataHelper(Context context) {
        // Version 1 against a file that has no version yet makes SQLiteOpenHelper call onCreate,
        // which adds nothing.
        super(context, "weather_city.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Raising the version would call this no-op, so the schema and data would stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
