/*
 * Formats the current moment as 24-hour HH:mm in the device's default time zone.
 */
package com.lanvano.health.android3.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间 HH:mm
     */
    public static String getTimeHHmmAtTimes() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
