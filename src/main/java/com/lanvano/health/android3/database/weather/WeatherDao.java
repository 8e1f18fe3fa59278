/*
 * Reads countries and cities from the weather SQLite database through WeatherDataHelper and maps
 * each row into a CountryBean. Each query method opens a readable database, walks the cursor and
 * closes the database in finally. The db field is shared, so overlapping calls on one instance
 * share that handle. On any exception the stack trace is printed and the rows mapped so far are
 * returned, so callers get an empty or partial list rather than an error.
 */
package com.lanvano.health.android3.database.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvano.health.android3.entity.CountryBean;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {
    private WeatherDataHelper helper;
    private SQLiteDatabase db = null;
    public WeatherDao(Context context) {
        helper = new WeatherDataHelper(context);
    }

    public List<CountryBean> getCountryList() {
        List<CountryBean> list = new ArrayList<CountryBean>();
        try {
            db = helper.getReadableDatabase();
            // Rows whose countryid is in the fixed exclusion set are left out. Country rows take
            // enfirst directly from their own column.
            Cursor cursor = db.rawQuery("select * from Country where " + " countryid not in (4,6,8,21,33,59,180)", null) ;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean item = new CountryBean();
                    item.id = cursor.getInt(cursor.getColumnIndex("countryid"));
                    item.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    item.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    item.enfirst = cursor.getString(cursor.getColumnIndex("enfirst"));
                    item.continent = cursor.getInt(cursor.getColumnIndex("continent"));
                    list.add(item);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns every city row whose countryid equals countryId. The id is concatenated as an int,
     * so only digits reach the SQL.
     */
    public List<CountryBean> getCityList(int countryId) {
        List<CountryBean> list = new ArrayList<CountryBean>();
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from City where countryid=" + countryId, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean item = new CountryBean();
                    // City rows fill the bean id from the id column, not from countryid.
                    item.id = cursor.getInt(cursor.getColumnIndex("id"));
                    item.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    item.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    // City rows have no stored first letter, so enfirst is the first character of
                    // nameen: for example, "Lyon" gives "L". A null or empty name leaves enfirst
                    // null.
                    if(!TextUtils.isEmpty(item.nameen)) {
                        item.enfirst = item.nameen.substring(0, 1);
                    }
                    list.add(item);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Finds cities whose column named by nameEn contains area anywhere; for example, area "on"
     * becomes the pattern %on%. The same countryid exclusions as getCountryList apply.
     */
    public List<CountryBean> getCityList(String nameEn, String area) {
        List<CountryBean> list = new ArrayList<CountryBean>();
        try {
            db = helper.getReadableDatabase();
            // the search text is bound as an argument; only the column name is part of the SQL
            Cursor cursor = db.rawQuery("select * from City where " + nameEn + " like ? " + " and countryid not in (4,6,8,21,33,59,180)", new String[]{"%" + area + "%"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean item = new CountryBean();
                    item.id = cursor.getInt(cursor.getColumnIndex("id"));
                    item.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    item.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    if(!TextUtils.isEmpty(item.nameen)) {
                        item.enfirst = item.nameen.substring(0, 1);
                    }
                    list.add(item);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return list;
    }
}
