/*
 * Transfer form of the user profile, read by UserBean.init and filled by getUserDetailBean. The
 * three lists start empty, so init can call size() on them without a null check.
 */
package com.lanvano.health.android3.entity;

import java.util.ArrayList;
import java.util.List;

public class UserDetailBean {

    public List<String> interestList = new ArrayList<>();
    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();
    public String sn;
    public String stepLen;
    public String nickName;
    public String userId;
    public String nicknameWx;
    public String mobileNo;
    public String photoId;
    public String height;
    public String weight;
    public String email;
    public String signature;
    public String birthday;
    public String sex;
    public String cityId;
    public String oauthName;
    public String oauthId;
}
