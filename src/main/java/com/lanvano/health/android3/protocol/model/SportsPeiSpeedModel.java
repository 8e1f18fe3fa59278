/*
 * Serializes a list of pace values under command code 0x6D: a time built from timestamp in
 * milliseconds, a count byte, then each value as a short followed by a unit byte.
 */
package com.lanvano.health.android3.protocol.model;

import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 配速数据
 */

public class SportsPeiSpeedModel extends ProtocolModel {

    public List<Integer> values;
    public long timestamp;
    public SportsUnitMode mode;

    public SportsPeiSpeedModel() {
        setCode(0x6D); // 109
    }

    @Override
    public byte[] getData() {
        // A 7-byte head (6 for the time, 1 for the count) plus 3 bytes per value, so five values
        // need 7 + 15 = 22.
        int len = 7 + (2 + 1) * values.size();
        SendPacketOper so = new SendPacketOper(len);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        so.write(calendar);
        so.write((byte)values.size());
        for (int i = 0; i < values.size(); i++) {
            so.write(values.get(i).shortValue());
            // The same unit byte follows every value: 1 for metric, 2 for any other mode,
            // including null.
            so.write((byte)(mode == SportsUnitMode.METRIC ? 1:2));
        }

        return so.getData();
    }
}
