/*
 * Serializes one sleep period under command code 0x66: the overall start and end instants, a
 * one-byte segment count, then each segment's state byte with its start and end times. Segment
 * times come from each Sleep's date plus minute offsets, built as text and parsed back into a
 * calendar.
 */
package com.lanvano.health.android3.protocol.model;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 睡眠信息同步
 */

public class SleepModel extends ProtocolModel {
    /** 睡眠开始时间 */
    public long sleepStartTime;
    /** 睡眠结束时间 */
    public long sleepEndTime;
    /**
     * 睡眠列表
     */
    public List<Sleep> sleepList = new ArrayList<>();

    public SleepModel() {
        setCode(0x66); // 102
    }

    @Override
    public byte[] getData() {
        // 数据小大长度
        int len = 4 * 4 + 2 + (4 * 3 + 1) * sleepList.size();
        SendPacketOper so = new SendPacketOper(len);

        // The pattern has no seconds, so every parsed segment time falls on a whole minute.
        String format = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(sleepStartTime);
            so.write(calendar);

            calendar.setTimeInMillis(sleepEndTime);
            so.write(calendar);

            // The count is cast to a byte, so 128 or more segments wrap to a negative count.
            so.write((byte)sleepList.size()); // 数据总量
            for (int i = 0; i < sleepList.size(); i++) {
                // The state byte comes first in each segment, ahead of both times.
                so.write(getSleepState(sleepList.get(i).getMode()));

                // The offset is split into hours and minutes, so 1350 becomes 22:30; the day part
                // comes from DateUtils.getDateYMD given the date and the same offset.
                String str = String.format("%s %02d:%02d",
                        DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getStartTimestamps()),
                        sleepList.get(i).getStartTimestamps()/60,
                        sleepList.get(i).getStartTimestamps()%60);
                calendar.setTime(sdf.parse(str));
                so.write(calendar);

                str = String.format("%s %02d:%02d",
                        DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getEndTimestamps()),
                        sleepList.get(i).getEndTimestamps()/60,
                        sleepList.get(i).getEndTimestamps()%60);
                calendar.setTime(sdf.parse(str));
                so.write(calendar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return so.getData();
    }

    /**
     * Deep sleep maps to 2, light sleep to 3, and any other mode, including null, to 1.
     */
    private byte getSleepState(SleepMode mode) {
        if (mode == SleepMode.DEEP) {
            return 2;
        } else if (mode == SleepMode.LIGHT) {
            return 3;
        }

        return 1;
    }
}
