package com.android.lanvofen.blecorelib.cmd;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.GearBoxDirectMode;
import com.android.lanvofen.blecorelib.mode.GearBoxMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.NoticeLevelMode;
import com.android.lanvofen.blecorelib.mode.ResetMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.TakePhotoMode;

import java.util.List;

/**
 * Outgoing command set for a band. Read methods returning boolean report whether the request was
 * queued; the actual value arrives later through the matching CmdCallback method.
 */
public interface CmdSend {
    /**
     * 定义初始化自己的命令
     */
    void initCommands();

    /**
     * 请求电池数据
     */
    void readBattery();

    /**
     * 请求测试Gps
     *
     * @param mode {开关的模式}
     * @param year {年}
     * @param mon  {月}
     * @param day  {天}
     * @param hour {时间}
     */
    void setGpsState(SwithMode mode, int year, int mon, int day, int hour);

    /**
     * 绑定设备
     *
     * @param isBindKey 是否绑定
     * @param name      设备名称
     * @param mac       设备的mac地址
     * @param language  LanguageMode的枚举模式
     * @param phoneNum  手机号
     */
    void bindDevice(boolean isBindKey, String name, String mac, LanguageMode language, String phoneNum);


    /**
     * 获取到手环设备提供的所有功能
     */
    AvailableFunctions getAvailableFunctions();

    /**
     * 测试命令分帧发送。
     *
     * @param limit {发送的时候的分帧长度}
     * @param data  {要发送的数据}
     */
    void sendTestCommand(byte limit, byte[] data);

    /**
     * 确认返回
     *
     * @param mCmd
     * @param result
     */
    void sendACK(byte mCmd, byte result);

    /**
     * 设置系统时间
     */
    void setSystemTime();

    /**
     * 同步数据
     */
    void syncData(SyncDataMode mode);

    /**
     * 同步运动结果数据
     */
    void syncSportResultData(int index);

    /**
     * Nordic DFU升级
     */
    void nordicDfu(String dfuAddress);

    /**
     * 发送天气，以及最近几天的天气信息
     *
     * @param city              {城市名称}
     * @param todayWeatherType  {今天的天气状态类型}
     * @param temperatureOfDay  {当天温度}
     * @param weatherNextFivDay {后面几天每天的天气}
     */
    void sendWeather(String city, int todayWeatherType, int temperatureOfDay, List<WeatherBean> weatherNextFivDay);

    /**
     * 主动提醒
     *
     * @param messageMode {主动提醒的类型}
     * @param content     {提醒的内容}
     */
    void sendMessage(MessageMode messageMode, String content);

    /**
     * 主动提醒
     *
     * @param enable      是否开启
     * @param messageMode {主动提醒的类型}
     * @param content     {提醒的内容}
     */
    void sendMessage(MessageMode messageMode, SwithMode enable, String content);

    /**
     * 设置语言
     *
     * @param mode
     */
    void setLanguage(LanguageMode mode);


    /**
     * 设置单位类型
     *
     * @param sportsUnitMode {设置设备的运动单位显示}
     */
    void setSportsUnit(SportsUnitMode sportsUnitMode);

    /**
     * 读取单位类型
     */
    void readSportsUnit();

    /**
     * 设置运动状态，开始，暂停，终止
     *
     * @param sportsSwith {设置运动开始，暂停，结束}
     * @param sportsMode  运动的Type的模式
     */
    void setSportsState(SportsMode sportsMode, SportsState sportsSwith);


    /**
     * 读取运动状态
     */
    void readSportState();

    /**
     * 设置目标步数
     *
     * @param target {设置步数的目标}
     */
    void setSportTarget(int target);

    /**
     * 读取步数的目标值
     */
    boolean readSportTarget();

    /**
     * 设置24小时模式
     *
     * @param is24Mode {是否24小时模式，true 是 false不是}
     */
    void setIs24HourTime(boolean is24Mode);

    /**
     * 设置全天心率的数据
     *
     * @param mode    {设置全天心跳的开关状态}
     * @param timeout
     */
    void setAllDayHeartrate(SwithMode mode, int timeout);

    /**
     * 读取全天心率开关状态
     */
    boolean readAllDayHeartrate();

    /**
     * 检测血氧
     *
     * @param check
     */
    void sendCheckBloodOxygen(SwithMode check);

    /**
     * 检测血压
     *
     * @param check
     */
    void sendCheckBloodPressure(SwithMode check);

    /**
     * 检测心率
     *
     * @param check
     */
    void sendCheckHeartRate(SwithMode check);

    /**
     * 设置久坐提醒
     *
     * @param longsit
     */
    void setLongsit(Longsit longsit);

    /**
     * 读取久坐是否提醒
     */
    boolean readLongsit();

    /**
     * 读取个人信息
     */
    boolean readPersonInof();

    /**
     * 设置个人信息
     *
     * @param person
     */
    void setPersonInfo(Person person);

    /**
     * 设置信息开关状态
     *
     * @param list
     */
    void setMessageSwitch(List<MsgSwith> list);

    /**
     * 读取信息开关状态
     */
    boolean readMessageSwitch();

    /**
     * 设置时间格式
     *
     * @param list
     */
    void setTimeStyle(List<TimeStyleItem> list);

    /**
     * 读取时间格式
     */
    boolean readTimeStyle();


    /**
     * 设置心率预警
     *
     * @param mode
     * @param value
     */
    void setHeartrateAlarm(SwithMode mode, int value);

    /**
     * 读取心率预警值
     */
    boolean readHeartrateAlarm();

    /**
     * 设置提醒方式
     *
     * @param noticeType
     * @param noticeSwith
     */
    void setNoticeWays(SwithMode noticeType, SwithMode noticeSwith);

    /**
     * 读取提醒方式的数据
     */
    boolean readNoticeWays();

    /**
     * 设置表盘
     *
     * @param displayItems
     */
    void setDisplayItems(List<DisplayItem> displayItems);

    /**
     * 读取表盘
     */
    boolean readDisplayItems();

    /**
     * 接听或者挂断电话
     *
     * @param answer
     */
    void answerOrHangupCall(CallStatusMode answer);

    /**
     * 拍照
     *
     * @param mode
     */
    void takePhoto(TakePhotoMode mode);

    /**
     * 查找设备
     */
    void findDevice();


    /**
     * 读取闹钟数据
     */
    boolean readClock();

    /**
     * 设置闹钟数据
     *
     * @param alarms
     */
    void setClock(List<Alarm> alarms);


    /**
     * 设置提醒级别
     *
     * @param mode
     */
    void setNoticeLevel(NoticeLevelMode mode);

    /**
     * 设置勿扰时间
     *
     * @param mode
     */
    void setNotRemind(NotRemind mode);

    /**
     * 读取勿扰时间数据
     */
    boolean readNotRemind();

    /**
     * 设置喝水提醒
     *
     * @param swithMode
     */
    void setDrinkWaterAlarm(SwithMode swithMode);

    /**
     * 读取喝水提醒
     */
    void readDrinkWaterAlarm();

    /**
     * 恢复出厂设置
     *
     * @param restartType {重启的状态}
     */
    void setReset(ResetMode restartType);

    /**
     * 设置挡位
     */
    void setGearBoxStatus(GearBoxMode mode);

    /**
     * 设置数据
     *
     * @param resistance
     * @param time
     */
    void setGearBoxData(GearBoxDirectMode resistance, int time);

    /**
     * 解绑定
     *
     * @param isDelete
     */
    boolean unbindDevice(boolean isDelete);

    /**
     * 设置手势
     *
     * @param time
     * @param temp
     */
    void setGestureEnable(SwithMode time, SwithMode temp);

    /**
     * 读取手势
     */
    boolean readGestureEnable();

    /**
     * Supplies the firmware image bytes used by an OTA transfer; it must be set before the upgrade
     * is started.
     */
    void setOtaFile(byte[] data);
}
