/*
 * Serializable record of one bound device, with several fields that can each hold its MAC address.
 */
package com.lanvano.health.android3.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sn;
    public String simPhone;
    public String imei;
    public String wxqrcode;
    public int lastselect;
    public String createTime;
    public String androidonlymark;
    public String iosonlymark;
    public String max;
    public String deviceNickName;
    public String deviceVersion;
    public String androidMacAddress;
    public String ioMacAddress;

    /**
     * Returns the first non-empty value among androidonlymark, iosonlymark and androidMacAddress.
     * The last fallback is also written back into androidonlymark, so later calls take the first
     * branch.
     */
    public String getMacAddress() {
        String mac = "";
        if(!TextUtils.isEmpty(androidonlymark)) {
            mac = androidonlymark;
        } else {
            mac = iosonlymark;
        }
        if(TextUtils.isEmpty(mac)) {
            mac = androidMacAddress;
            androidonlymark = androidMacAddress;
        }
        return mac;
    }
}
