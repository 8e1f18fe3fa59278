/*
 * Serializable holder for a device's serial number, extension data and list of service endpoints,
 * each giving protocol, IP, port and application name.
 */
package com.lanvofen.commcenter.service;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sn; // 设备序列号
    public String ext; // 扩展数据
    public List<ServerAddress> serverAddress; // 服务地址列表

    public static class ServerAddress {
        public String protocol; // 服务协议
        public String ip; // 服务IP
        public int port; // 服务端口
        public String apply; // 服务应用
    }
}
