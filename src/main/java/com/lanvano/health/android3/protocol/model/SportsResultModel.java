/*
 * Serializes one finished sport session held in result under command code 0x6C: start and end
 * times from millisecond values, a state byte, then the session totals and averages. result must
 * be set before getData, since it is logged first.
 */
package com.lanvano.health.android3.protocol.model;

import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 运动结果同步
 */

public class SportsResultModel extends ProtocolModel {

    public SportsResultModel() {
        setCode(0x6C); // 108
    }

    public SportsReult result;

    @Override
    public byte[] getData() {
        DebugLogger.d("SportsResultModel", result.toString());
        //总数据长度
        SendPacketOper so = new SendPacketOper(28 + 15);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(result.getStartTime()));
        so.write(calendar);
        calendar.setTime(new Date(result.getEndTime()));
        so.write(calendar);
        // Sends the state enum's position plus one, so its first constant goes out as 1.
        so.write((byte)(result.getSportsState().ordinal() + 1));
        so.write(result.getDuration());
        so.write(result.getStep());
        so.write(result.getDistance());
        so.write(result.getCalorie());
        so.write(result.getSportsTime());
        // Speed times 100 is narrowed to a 2-byte short.
        so.write((short)(result.getSpeed()*100));
        so.write(result.getPi());
        so.write(result.getBuping());
        so.write(result.getBufu());
        // Each heart rate is narrowed to one byte, so a rate of 200 is stored as the byte 0xC8.
        so.write((byte)result.getMaxHeart());
        so.write((byte)result.getAvgHeart());

        return so.getData();
    }
}
