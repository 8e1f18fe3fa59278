/*
 * Runs under Robolectric with LitePalApplication as the app, so every DataSupport call here
 * reaches a real SQLite database. The step and sleep tests save entity rows and read them back
 * through the where clauses and raw SQL that the screens run. Another test checks that
 * saveOrUpdate keyed on a date replaces a row. The Settings test stores an object under a key and
 * removes it, and the weather test queries the asset database once DatabaseUtil has put it in
 * place.
 */
package com.lanvano.health.android3.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.database.weather.DatabaseUtil;
import com.lanvano.health.android3.database.weather.WeatherDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** LitePal's replacement under the entities, the Settings store, and the shipped weather city database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class StorageTest {

    /**
     * Saves at once, so the returned item carries the row id the save assigned, which a caller can
     * check.
     */
    private static StepRowItem step(String date, int steps) {
        StepRowItem item = new StepRowItem();
        item.setDate(date);
        item.setStep(steps);
        item.save();
        return item;
    }

    @Test
    public void stepAndSleepRowsReadBackByTheScreensQueries() {
        // The April row falls outside May. strftime('%Y-%m', '2024-04-30') gives '2024-04', so the
        // month query returns only the 1234-step row. The range query from 2024-04-01, sorted by
        // date ascending, returns the 900-step row first.
        step("2024-04-30", 900);
        assertTrue(step("2024-05-03", 1234).getId() > 0);
        List<StepRowItem> month = DataSupport.where("strftime('%Y-%m', date) = ?", "2024-05").find(StepRowItem.class);
        assertEquals(1, month.size());
        assertEquals(1234, month.get(0).getStep());
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem WHERE date>=? AND date<=? ORDER BY date asc", "2024-04-01", "2024-05-31");
        assertTrue(cursor.moveToFirst());
        assertEquals(900, cursor.getInt(cursor.getColumnIndex("step")));
        cursor.close();

        SleepRowItem sleep = new SleepRowItem();
        sleep.setDate("2024-05-03");
        sleep.setSleepDuration(420);
        sleep.setStartTime(1380);
        sleep.save();
        cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? ORDER BY date asc", "2024-05-01", "2024-05-31");
        assertTrue(cursor.moveToFirst());
        assertEquals(420, cursor.getInt(cursor.getColumnIndex("sleepduration")));
        assertEquals(1380, cursor.getInt(cursor.getColumnIndex("starttime")));
        cursor.close();
        // findLast gives the row saved most recently, which is the sleep row just written, so the
        // two ids must match.
        assertEquals(sleep.getId(), DataSupport.findLast(SleepRowItem.class).getId());
    }

    @Test
    public void saveOrUpdateOverwritesTheMatchingRow() {
        SleepRowItem first = new SleepRowItem();
        first.setDate("2024-05-03");
        first.setDeepSleep(60);
        // This first call finds no row dated 2024-05-03 and inserts one. The second call finds
        // that row and updates it, so one row remains and deepSleep reads 95, not 60.
        first.saveOrUpdate("date=?", first.getDate());
        SleepRowItem later = new SleepRowItem();
        later.setDate("2024-05-03");
        later.setDeepSleep(95);
        later.saveOrUpdate("date=?", later.getDate());

        List<SleepRowItem> rows = DataSupport.where("date=?", "2024-05-03").find(SleepRowItem.class);
        assertEquals(1, rows.size());
        assertEquals(95, rows.get(0).getDeepSleep());
    }

    @Test
    public void settingsKeepAnObjectUntilRemoved() {
        Longsit longsit = new Longsit();
        longsit.setMode(SwithMode.ON);
        longsit.setDuration(45);
        Settings.bracelet().putObject("key_longsit", longsit);

        // getObject returns Object, so the value is cast back. Equal mode and duration show that
        // the fields come back as stored.
        Longsit back = (Longsit) Settings.bracelet().getObject("key_longsit");
        assertEquals(SwithMode.ON, back.getMode());
        assertEquals(45, back.getDuration());
        Settings.bracelet().remove("key_longsit");
        assertNull(Settings.bracelet().getObject("key_longsit"));
    }

    @Test
    public void shippedWeatherDatabaseListsCountriesAndCities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseUtil.packDataBase(context);
        File file = context.getDatabasePath("weather_city.db");
        long size = context.getAssets().open("weather_city.db").available();
        // Polls at most 500 times at 10 ms each, about 5 s, until the file at the database path is
        // as long as the asset, so the queries below do not open a partly written copy. A file
        // that is already complete ends the loop at once.
        for (int i = 0; i < 500 && file.length() < size; i++) {
            Thread.sleep(10);
        }
        // the queries WeatherDao runs (it waits for CountryBean)
        SQLiteDatabase db = new WeatherDataHelper(context).getReadableDatabase();
        // The expected counts depend on the rows in the asset file: 5 countries outside the seven
        // excluded ids, and 4 cities of country 1.
        Cursor countries = db.rawQuery("select * from Country where " + " countryid not in (4,6,8,21,33,59,180)", null);
        assertEquals(5, countries.getCount());
        countries.close();
        Cursor cities = db.rawQuery("select * from City where countryid=" + 1, null);
        assertEquals(4, cities.getCount());
        cities.close();
        db.close();
    }
}
