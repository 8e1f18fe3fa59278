/*
 * Data holder for a device's serial number, upgrade info and URL, upgrade flag, IP and list of
 * ports; getControlPort picks the TCP control port out of that list and returns the string "-1"
 * when none fits.
 */
package com.lanvofen.commcenter.service;

import android.text.TextUtils;

import java.util.List;

/**
 * 设备信息
 *
 */
public class Device {

    public String sn; // 设备序号
    public String tipUrl; // 升级信息
    public String updateUrl; // 升级地址
    public int updateFlag; // 升级标识
    public String ip; // IP地址
    public List<Port> ports; // 端口

    /**
     * 获取控制端口，找不到时返回 "-1"
     */
    public String getControlPort() {
        String controlPort = "-1";
        // Returns the first entry whose apply is "CONTROL", whose protocol is "TCP" and whose
        // value is non-empty; a null or empty list goes straight to "-1".
        if (ports != null && !ports.isEmpty()) {
            for (Port port : ports) {
                if (!TextUtils.isEmpty(port.apply) && port.apply.equals("CONTROL")) {
                    if (!TextUtils.isEmpty(port.protocol) && port.protocol.equals("TCP")) {
                        if (!TextUtils.isEmpty(port.value)) {
                            controlPort = port.value;
                            break;
                        }
                    }
                }
            }
        }
        return controlPort;
    }

    public static class Port {
        public String protocol;
        public String apply;
        public String value;

        public Port() {
        }
    }
}
