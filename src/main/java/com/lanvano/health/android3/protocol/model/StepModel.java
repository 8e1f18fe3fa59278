/*
 * Holds one step count record and serializes it under command code 0x64 as a date followed by
 * distance, steps and calories.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 计步信息同步
 */

public class StepModel extends ProtocolModel {
    public int stepCount; // 运动步数
    public int distance; // 运动距离
    public int calories; // 消耗卡路里
    public Date date; // 所在时间

    public StepModel() {
        setCode(0x64);
    }

    @Override
    public byte[] getData() {
        // 18 bytes: a 6-byte date plus three 4-byte ints, written distance first, then steps, then
        // calories, which differs from the field order.
        SendPacketOper so = new SendPacketOper(18);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        so.write(calendar);
        so.write(distance);
        so.write(stepCount);
        so.write(calories);

        return so.getData();
    }
}
