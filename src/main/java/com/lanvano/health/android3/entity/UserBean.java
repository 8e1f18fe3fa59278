/*
 * Keeps the logged-in user's profile and bound devices as a lazily loaded singleton. getInstance
 * reads the saved object from Settings.bracelet() under key_last_login_lin_info, or else builds
 * defaults. init copies server data in from a UserDetailBean, and getUserDetailBean copies it back
 * out. The device lookups match a given address against the bound devices or the device models,
 * and destory drops both the cached instance and the saved copy.
 */
package com.lanvano.health.android3.entity;

import android.text.TextUtils;

import com.lanvano.health.android3.database.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户Bean类
 */
public class UserBean implements Serializable {

    /**
     * Cached instance: null until the first getInstance call, and null again after destory.
     */
    private static UserBean userBean = null;

    /**
     * Returns the cached instance, loading the saved one on first use. When nothing is saved, it
     * builds a fresh user with default birthday, height, weight, userid "0" and sex "1"; that
     * default is cached but not saved here.
     */
    public static UserBean getInstance() {
        if (userBean == null) {
            userBean = (UserBean) Settings.bracelet().getObject("key_last_login_lin_info");
        }
        if(userBean == null) {
            userBean = new UserBean();
            userBean.birthday = "1990-01-01";
            userBean.height = "175";
            userBean.weight = "65";
            userBean.userid = "0";
            userBean.sex = "1";
        }
        return userBean;
    }



    // 用户ID
    public String userid;

    // 用户姓名
    public String userName;

    // 绑定用户邮箱
    public String email;

    // 绑定用户电话
    public String mobileNo;

    // 微信昵称
    public String nicknameWx;

    // 头像
    public String photoUrl;
    // 性别
    public String sex;
    // 身高
    public String height;
    // 体重
    public String weight;
    // 步幅
    public String stepLen;
    //绑定时使用的序列号
    public String sn;
    // 个性签名
    public String signature;
    // 城市ID
    public String cityId;
    // 生日
    public String birthday;
    //注册类型
    public String oauthName;

    public String oauthId;
    // 绑定设备集合

    public List<DeviceBean> deviceList = new ArrayList<>();
    //兴趣标签
    public List<String> interestList = new ArrayList<>();
    //设备sort信息
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();

    public DeviceBean deviceBean;

    /**
     * Private, so outside this class getInstance is the way to obtain a user.
     */
    private UserBean() {
    }

    /**
     * Overwrites the profile from userDetailBean, mapping nickName to userName and photoId to
     * photoUrl. A null argument leaves everything unchanged. The three lists are cleared and
     * refilled, so entries missing from the new data are dropped, and the source lists must not be
     * null.
     */
    public void init(UserDetailBean userDetailBean) {
        if(userDetailBean != null) {
            userid = userDetailBean.userId;
            mobileNo = userDetailBean.mobileNo;
            email = userDetailBean.email;
            userName = userDetailBean.nickName;
            photoUrl = userDetailBean.photoId;
            height = userDetailBean.height;
            sex = userDetailBean.sex;
            cityId = userDetailBean.cityId;
            weight = userDetailBean.weight;
            stepLen = userDetailBean.stepLen;
            signature = userDetailBean.signature;
            birthday = userDetailBean.birthday;
            oauthName = userDetailBean.oauthName;
            nicknameWx = userDetailBean.nicknameWx;
            oauthId = userDetailBean.oauthId;
            deviceList.clear();
            interestList.clear();
            deviceSortList.clear();
            if(userDetailBean.deviceList.size()>0){
                deviceList.addAll(userDetailBean.deviceList);
            }
            if(userDetailBean.interestList.size() > 0) {
                interestList.addAll(userDetailBean.interestList);
            }
            if(userDetailBean.deviceSortList.size() > 0) {
                deviceSortList.addAll(userDetailBean.deviceSortList);
            }
        }
    }

    /**
     * Builds a new UserDetailBean from the current fields. The lists are copied into the new
     * bean's own lists, but the DeviceBean objects inside them are shared, not copied.
     */
    public UserDetailBean getUserDetailBean() {
        UserDetailBean bean = new UserDetailBean();
        bean.userId = userid;
        bean.mobileNo = mobileNo;
        bean.nickName = userName;
        bean.email = email;
        bean.photoId = photoUrl;
        bean.height = height;
        bean.sex = sex;
        bean.cityId = cityId;
        bean.weight = weight;
        bean.signature = signature;
        bean.birthday = birthday;
        bean.oauthName = oauthName;
        bean.nicknameWx = nicknameWx;
        bean.oauthId = oauthId;
        bean.deviceList.addAll(deviceList);
        bean.interestList.addAll(interestList);
        return bean;
    }

    /**
     * Returns the sn of the first bound device whose getMacAddress matches macAddress, ignoring
     * case. An empty address or no match gives an empty string. getMacAddress may fill a device's
     * androidonlymark as a side effect.
     */
    public String getBandDeviceSN(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            if (deviceList.size() != 0) {//有绑定设备
                for (DeviceBean item : deviceList) {
                    if (macAddress.equalsIgnoreCase(item.getMacAddress())) {
                        return item.sn;
                    }
                }
            }
        }
        return "";
    }
    /**
     * Same lookup as getBandDeviceSN, but returns the matching device's wxqrcode.
     */
    public String getBandDeviceWechatCode(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            if (deviceList.size() != 0) {//有绑定设备
                for (DeviceBean item : deviceList) {
                    if (macAddress.equalsIgnoreCase(item.getMacAddress())) {
                        return item.wxqrcode;
                    }
                }
            }
        }
        return "";
    }
    /**
     * Matches macAddress case-insensitively against the bloothname of each model in deviceSortList
     * and returns that model's code. It searches only when deviceList is non-empty, and skips
     * sorts whose list is null.
     */
    public String getCurBraceletCode(String macAddress) {
        if (!TextUtils.isEmpty(macAddress)) {
            if (deviceList.size() != 0) {//有绑定设备
                for (DeviceSortBean sortItem : deviceSortList) {
                    if (sortItem.list == null) {
                        continue;
                    }
                    for (DeviceModelBean modelItem : sortItem.list) {
                        if (macAddress.equalsIgnoreCase(modelItem.bloothname)) {
                            return modelItem.code;
                        }
                    }
                }
            }
        }
        return "";
    }
    /**
     * Treats the first entry of deviceList as the current device, and returns null when none is
     * bound.
     */
    public DeviceBean getBandDevice() {
        if(deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return null;
    }
    /**
     * Removes only the first device whose sn equals the argument. The iterator's remove avoids a
     * ConcurrentModificationException, and the break stops the loop after the first match.
     */
    public void removeDevice(String sn) {
        Iterator<DeviceBean> i = deviceList.iterator();
        while (i.hasNext()) {
            DeviceBean item = i.next();
            if(item.sn.equals(sn)) {
                i.remove();
                break;
            }
        }

    }
    /**
     * Clears the cached singleton and the saved login, so the next getInstance falls back to the
     * defaults.
     */
    public void destory() {
        userBean = null;
        Settings.bracelet().remove("key_last_login_lin_info");
    }
}
