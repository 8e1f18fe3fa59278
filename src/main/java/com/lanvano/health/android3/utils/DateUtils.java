/*
 * Formats and parses dates as strings, mostly in the yyyy-MM-dd pattern. It also derives
 * yesterday, six days back, a week's Sunday, an age from a birth date and the zone's hour offset.
 * Each method builds its own SimpleDateFormat or Calendar, so no formatter is shared between calls
 * or threads. All results use the default time zone and locale unless a locale is passed.
 */
package com.lanvano.health.android3.utils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /*获取系统时间*/
    public static String getSystemDataATime() {
        long aTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(aTime);
        return date;
    }

    /*获取系统时间*/
    public static String getSystemDataATime(Locale local) {
        long aTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", local);
        String date = simpleDateFormat.format(aTime);
        return date;
    }

    /*
     * 获取昨天的时间字符串
     * */
    public static String getYesterdayATime(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // If the text cannot be parsed, the exception is only printed and the calendar keeps
            // the current time, so the result is the day before today.
            calendar.setTime(sdf.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // add rolls over month and year boundaries, so the 1st of a month yields the last day of
        // the previous month.
        calendar.add(Calendar.DATE, -1);
        String datatime = sdf.format(calendar.getTime());
        return datatime;
    }

    /**
     * 按指定格式获取系统时间
     */
    public static String getSystemDataATime(String ev) {
        long aTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ev);
        String date = simpleDateFormat.format(aTime);
        return date;
    }

    /**
     * 时间：年月日
     */
    public static String getSystemDataATime(long v) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(v);
        return date;
    }
    /**
     * 时间：年月日 时分
     */
    public static String getSystemDataATimeHM(long v) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = simpleDateFormat.format(v);
        return date;
    }

    /**
     * 时间：年月日 时分秒
     */
    public static String getSystemDataATimeHMS(long v) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = simpleDateFormat.format(v);
        return date;
    }

    /**
     * 按指定格式格式化时间
     */
    public static String getSystemDataATime(long v, String pa) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pa);
        String date = simpleDateFormat.format(v);
        return date;
    }

    /**
     * 获取前7天的时间
     */
    public static String getFrontSevenDataATime() {
        Calendar c = null;
        c = Calendar.getInstance();
        // The day of month may drop to zero or below, and the lenient calendar resolves it into
        // the previous month. For example, on the 3rd, day -3 becomes the 27th of a 30-day
        // previous month. Today plus the six days before it span seven days.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 6);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(c.getTimeInMillis());
        return date;
    }

    /*获取昨天的时间字符串*/
    public static String getYestedayTime() {
        Calendar c = null;
        c = Calendar.getInstance();
        // On the 1st this sets day 0, which the lenient calendar resolves to the last day of the
        // previous month.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String datatime = sdf.format(c.getTimeInMillis());
        return datatime;
    }

    /*格式化字符串时间为Date类型*/
    public static Date parseYMDToDate(String date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Throws ParseException if the text does not start with a parsable date; because the
        // format is lenient by default, out-of-range fields are rolled over.
        return df.parse(date);
    }

    /*通过生日计算年龄*/
    public static int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        if (cal.before(birthDay)) {//出生日期晚于当前时间，无法计算
            return 0;
        }
        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        // Starts from the year difference and subtracts one if this year's birthday has not come
        // yet. For example, birth month index 5 day 20 with today month 5 day 10 takes the
        // equal-month branch and decrements.
        int age = yearNow - yearBirth;   //计算整岁数

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }


    /**
     * 获取时区小时数 +8 或 -8
     */
    public static int getTimeZoneHour() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        // Moving the current time back by the raw zone offset gives a UTC-like instant; daylight
        // saving is not included. The later integer division by 3,600,000 ms truncates, so
        // fractional-hour zones lose their minutes.
        cal.add(Calendar.MILLISECOND, -cal.get(Calendar.ZONE_OFFSET));
        Long utc = cal.getTimeInMillis();
        Long local = date.getTime();
        int intOffset = (int) ((local - utc) / (1000 * 60 * 60));
        DebugLogger.d("DateUtils", "getTimeZoneHour=" + intOffset);
        return intOffset;
    }

    public static Calendar getCurWeekFirstDay() {
        Calendar ret = Calendar.getInstance();
        // Moves to Sunday of the calendar's current week, as the default locale defines that week,
        // then zeroes hour, minute and second; milliseconds keep their current value.
        ret.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        ret.set(Calendar.HOUR_OF_DAY, 0);
        ret.set(Calendar.MINUTE, 0);
        ret.set(Calendar.SECOND, 0);
        return ret;
    }

    public static Calendar getLastWeekFirstDay() {
        Calendar ret = getCurWeekFirstDay();
        // Exactly seven days before the current week's Sunday, at the same time of day.
        ret.add(Calendar.DATE, -7);
        return ret;
    }

    public static String getDateYMD(String time, int version) {
        // For version 1260 and above the date is moved back one day. For lower versions, or when
        // parsing fails, the input string is returned unchanged.
        if (version >= 1260) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, -1);
                return sdf.format(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
