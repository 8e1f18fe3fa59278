/*
 * Holds one heart rate reading and serializes it under command code 0x65 as a date followed by the
 * rate as a short.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 同步心率历史记录
 */

public class HeartRateModel extends ProtocolModel {
    public Date date;
    public short heartRate;

    public HeartRateModel() {
        setCode(0x65); // 101
    }

    @Override
    public byte[] getData() {
        // Size 8 is the 6 bytes counted for a date plus the 2-byte rate.
        SendPacketOper so = new SendPacketOper(0x08);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        so.write(calendar);
        so.write(heartRate);

        return so.getData();
    }
}
