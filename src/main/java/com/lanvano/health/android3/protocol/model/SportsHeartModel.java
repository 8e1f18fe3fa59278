/*
 * Collects heart rate samples taken during exercise and sends them under command code 0x68 as one
 * UTF-8 JSON array text. Call putData for each sample before getData; each sample becomes an
 * object with the keys data and val.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动中心率历史同步
 */

public class SportsHeartModel extends ProtocolModel {

    /**
     * Samples stay in insertion order and are never removed here, so each getData call resends all
     * of them.
     */
    private JSONArray array = new JSONArray();

    public SportsHeartModel() {
        setCode(0x68); // 104
    }

    @Override
    public byte[] getData() {
        SendPacketOper so = new SendPacketOper(0x08);

        try {
            byte[] vals = array.toString().getBytes("utf-8");
            so.writePacket(vals, vals.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return so.getData();
    }

    public void putData(String data, int heartRate) {
        JSONObject object = new JSONObject();

        try {
            object.put("data", data);
            object.put("val", heartRate);

            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
