/*
 * Listener through which replies and events from the bracelet reach the app. It extends
 * DeviceStausCallbacks, so an implementer must supply those methods as well. Many methods here
 * take the same types that CmdSend setters write, for example setLongsit(Longsit) and
 * onLongsitReceived(Longsit). DfuUpdate reports firmware updates only through onOtaUpdateReceived:
 * PROGRESS with the percent, FINISH with 100 and ERROR with 0.
 */
package com.android.lanvofen.blecorelib.cmd;

import com.android.lanvofen.blecorelib.DeviceStausCallbacks;
import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.HistoryData;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;

import java.util.List;

public interface CmdCallback extends DeviceStausCallbacks {

    /**
     * 返回电池数据
     *
     * @param mode  {电池状态模式}
     * @param level {电池电量}
     */
    void onBatteryReceived(BatteryMode mode, int level);

    /**
     * 这个是说明OTA升级的回调
     *
     * @param OtaMode  {OTA_升级方式模式}
     * @param progress {进度}
     */
    void onOtaUpdateReceived(OtaMode OtaMode, float progress);

    /**
     * 绑定回调返回结果
     *
     * @param mode       {结果状态模式}
     * @param deviceName {设备名称}
     * @param deviceMac  {设备完全的mac地址}
     */
    void onBindReceived(ResultMode mode, String deviceName, String deviceMac);

    /**
     * 同步数据回调状态
     *
     * @param mode
     */
    void onSyncStatusReceived(SyncStatusMode mode);

    /**
     * 历史数据接收
     *
     * @param data
     */
    void onHistoryDataReceived(HistoryData data);

    /**
     * 获取到用户设置的目标值
     *
     * @param target
     */
    void onTargetReceived(int target);

    /**
     * 获取到运动状态切换
     *
     * @param sportsMode
     * @param sportsState
     */
    void onSportsStateChangeReceive(SportsMode sportsMode, SportsState sportsState);

    /**
     * 运动心率的数据接收
     *
     * @param heartrates
     * @param time
     */
    void onSportsHeartReceiver(long time, List<Heartrate> heartrates);

    /**
     * 运动配速速度接收
     *
     * @param time
     * @param speeds
     */
    void onSportsPeiSpeedReceive(SportsUnitMode unit, long time, List<Integer> speeds);

    /**
     * 运动结果数据接收
     *
     * @param result
     */
    void onSportsResultReceiver(SportsReult result);

    /**
     * 运动过程中的数据接收
     *
     * @param bean
     */
    void onSportsProcessDataReceive(SprotProcessBean bean);

    /**
     * 运动单位状态返回
     *
     * @param mode
     */
    void onSportsUnitReceived(SportsUnitMode mode);

    /**
     * 返回心率列表
     *
     * @param heartrates
     */
    void onHeartrateReceived(List<Heartrate> heartrates);

    /**
     * 返回测试的状态
     *
     * @param result 测试结果
     * @param data   测试结果
     */
    void onTestDataReceived(boolean result, String data);

    /**
     * Carries a SwithMode plus an int, the same shape that setAllDayHeartrate(SwithMode, int)
     * sends.
     */
    void onAlldayHeartrateReceived(SwithMode mode, int interval);

    /**
     * Delivers a Longsit bean, the type that setLongsit writes.
     */
    void onLongsitReceived(Longsit longsit);

    /**
     * Delivers a Person bean, the type that setPersonInfo writes.
     */
    void onPersonReceived(Person person);

    /**
     * The list type matches the argument of setMessageSwitch.
     */
    void onMessageSwitchReceived(List<MsgSwith> switches);

    /**
     * The list type matches the argument of setTimeStyle.
     */
    void onTimeStyleReceived(List<TimeStyleItem> styles);

    /**
     * 睡眠数据回调
     *
     * @param sleep
     */
    void onSleepDataReceived(SleepBean sleep);

    /**
     * Receives a list of Sports beans, apart from the sports result and sports process callbacks
     * above.
     */
    void onSportsDataReceived(List<Sports> sportses);

    /**
     * max is an int in the same position as the value argument of setHeartrateAlarm.
     */
    void onHeartrateAlarmReceived(SwithMode mode, int max);

    /**
     * Two SwithMode values named phone and msm; setNoticeWays also sends two SwithMode values.
     */
    void onNoticeWaysReceived(SwithMode phone, SwithMode msm);

    /**
     * 表盘的数据回调
     *
     * @param displayItems
     */
    void onDisplayItemsReceived(List<DisplayItem> displayItems);

    /**
     * Takes a CallStatusMode, the type that answerOrHangupCall sends.
     */
    void onCallStateChangeReceived(CallStatusMode mode);

    /**
     * Has no arguments, so only the event itself is signalled; the same holds for
     * onFindPhoneReceived below.
     */
    void onTakePhotoReceived();

    void onFindPhoneReceived();

    /**
     * Alarm list, matching the argument of setClock.
     */
    void onClockReceived(List<Alarm> alarms);

    /**
     * NotRemind bean, the type that setNotRemind writes.
     */
    void onNotRemindReceied(NotRemind notRemind);

    /**
     * A single SwithMode, matching the argument of setDrinkWaterAlarm.
     */
    void onDrinkWaterAlarmReceiver(SwithMode swithMode);

    /**
     * Two SwithMode values named hourMode and temperatureMode; setGestureEnable sends two
     * SwithMode values named time and temp.
     */
    void onGestureSwitchReceived(SwithMode hourMode, SwithMode temperatureMode);


    /**
     * Blood pressure and oxygen results arrive as lists, while sendCheckBloodPressure and
     * sendCheckBloodOxygen take only a SwithMode.
     */
    void onBloodPressureReceived(List<BloodPressure> bloodPressures);

    void onBloodOxygenReceived(List<BloodOxygen> bloodOxygen);
}
