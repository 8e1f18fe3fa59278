/*
 * Holds one blood oxygen reading and serializes it under command code 0x69 as the reading's date
 * followed by a single value byte.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 血氧记录
 */

public class BloodOxygenModel extends ProtocolModel {
    public Date date;
    public byte bloodOxygen;

    public BloodOxygenModel() {
        setCode(0x69);
    }

    @Override
    public byte[] getData() {
        // Size 7 is the 6 bytes the other models here count for a date, plus the value byte.
        SendPacketOper so = new SendPacketOper(0x07);
        Calendar calendar = Calendar.getInstance();
        // date must be set before getData, since setTime reads it.
        calendar.setTime(date);
        so.write(calendar);
        so.write(bloodOxygen);

        return so.getData();
    }
}
