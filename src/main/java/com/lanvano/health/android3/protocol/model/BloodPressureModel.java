/*
 * Holds one blood pressure reading and serializes it under command code 0x6A as a date followed by
 * the high and low pressure bytes.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 同步血压历史记录
 */

public class BloodPressureModel extends ProtocolModel {
    public Date date;
    public byte hBloodPressure;
    public byte lBloodPressure;

    public BloodPressureModel() {
        setCode(0x6A); // 106;
    }

    @Override
    public byte[] getData() {
        // Size 8 is the 6 bytes counted for a date elsewhere here plus the two pressure bytes, and
        // the high value is written before the low one.
        SendPacketOper so = new SendPacketOper(0x08);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        so.write(calendar);
        so.write(hBloodPressure);
        so.write(lBloodPressure);

        return so.getData();
    }
}
