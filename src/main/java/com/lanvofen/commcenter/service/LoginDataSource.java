/*
 * Process-wide singleton keeping the last login info and the current device. Login info sits in a
 * concurrent map under one fixed key, so each save replaces the previous record, and
 * clearLoginInfo drops both the login info and the device.
 */
package com.lanvofen.commcenter.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录数据源管理类
 */
public class LoginDataSource {

    private Map<String, CommCenterService.LoginInfo> map = new ConcurrentHashMap<>();
    private static final String KEY_LOGININFO = "LOGIN";

    private static LoginDataSource instance;

    private LoginDataSource() {
        super();
    }

    public static synchronized LoginDataSource getInstance() {
        if (instance == null) {
            instance = new LoginDataSource();
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null values, so passing null throws rather than clearing;
     * clearLoginInfo is the way to remove it.
     */
    public void saveLastLoginInfo(CommCenterService.LoginInfo loginInfo) {
        map.put(KEY_LOGININFO, loginInfo);
    }

    public CommCenterService.LoginInfo getLastLoginInfo() {
        return map.get(KEY_LOGININFO);
    }

    public void clearLoginInfo() {
        map.clear();
        mDevice = null;
    }

    private Device mDevice;

    public void saveDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

}
