/*
 * Turns each high-level bracelet request into one or more Command objects and hands them to the
 * Device held in bleManager, and routes the device's notifications back into decoders. Nearly
 * every method follows one pattern: ask an inherited BandD3Pack builder for the packet bytes,
 * address them to BASIC_WRITE_UUID under SERVICE_UUID, tag them and call writeCmd. Builders that
 * return a list yield one command per byte array, written in list order. initCommands subscribes
 * to the two notify characteristics, and NotifyCallback passes each received value to mDecoder or
 * mDecoder2 depending on which characteristic it came from. Several methods branch on the device
 * sequence number or protocol version read from SoftwareManager, and the lazily built
 * AvailableFunctions combines that version with the bit mask stored by setAvailableValue.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.cmd.AvailableFunctions;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.imp.BLEService;
import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.imp.IDecoder;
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
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Many methods send enum arguments as their ordinal() values, so the declared order of those enum
 * constants is part of the byte format written to the device; reordering them changes what the
 * bracelet receives.
 */
public class CmdSender extends BandD3Pack implements CmdSend {
    /**
     * Every command goes to SERVICE_UUID. Writes target BASIC_WRITE_UUID, while BASIC_NOTIFY_UUID
     * and BASIC_WRN_UUID are only subscribed in initCommands and never written to.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_NOTIFY_UUID = UUID.fromString("C2E6FBA1-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_WRITE_UUID = UUID.fromString("C2E6FBA2-E966-1000-8000-BEF9C223DF6A");
    public static final UUID BASIC_WRN_UUID = UUID.fromString("C2E6FBA3-E966-1000-8000-BEF9C223DF6A");

    /**
     * Runs on the main looper. The only message it acts on is what == 0, which unbindDevice
     * schedules and removeUnindTimeout cancels; when it fires, the link is ended through
     * bleManager.disconnect().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                bleManager.disconnect();
            }
        }
    };

    /**
     * Set by the constructor. Every write, both notify subscriptions and the delayed disconnect go
     * through this Device.
     */
    public Device bleManager;
    /**
     * 判断设备是否处于升级模式
     **/
    public static boolean isDFUMode = false;
    /**
     * Created on the first getAvailableFunctions call and reused afterwards. Its methods read
     * availableValue and the protocol version on each call, so they reflect later
     * setAvailableValue calls.
     */
    private AvailableFunctions mAvailableFunctions;

    /**
     * Installs two separate decoder instances, each with its own BandD3Parser, so the two
     * notification streams never share one decoder or parser object. Either can be replaced later
     * through setDecoder or setDecoder2.
     */
    public CmdSender(Device bleManager) {
        this.bleManager = bleManager;
        setDecoder(new BandD3Decoder(new BandD3Parser()));
        setDecoder2(new BandD3Decoder(new BandD3Parser()));
    }


    /**
     * The sex is sent as its enum ordinal, while the other four values go to the packer unchanged.
     * Nothing here waits for or checks a reply.
     */
    @Override
    public void setPersonInfo(Person person) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWritePersonInfoBytes(person.getSex().ordinal(),
                person.getAge(),
                person.getWalkUnit(),
                person.getHeight(),
                person.getWeight());
        command.tag = "setPersonInfo";
        bleManager.writeCmd(command);
    }

    /**
     * Like every boolean read method in this class, it returns true as soon as writeCmd returns.
     * The return value therefore says nothing about whether the device answered.
     */
    @Override
    public boolean readPersonInof() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadPersonInfoBytes();
        command.tag = "readPersonInof";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * value is handed to the packer without any range check.
     */
    @Override
    public void setSportTarget(int value) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteSportTargetBytes(value);
        command.tag = "setSportTarget";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readSportTarget() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadSportTargetBytes();
        command.tag = "readSportTarget";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * Takes no argument; the time written is whatever getWriteSysTimeBytes produces at the moment
     * of the call.
     */
    @Override
    public void setSystemTime() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteSysTimeBytes();
        command.tag = "setSystemTime";
        bleManager.writeCmd(command);
    }

    @Override
    public void setIs24HourTime(boolean is24HourTime) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteHourFormat(is24HourTime);
        command.tag = "setSystemTime";
        bleManager.writeCmd(command);
    }

    /**
     * Writes nothing for a null or empty forecast list, or when the packer returns null. Otherwise
     * each array from getWriteWeatherBytes becomes its own command, written in list order.
     */
    @Override
    public void sendWeather(String cityName, int minTemp, int maxTemp, List<WeatherBean> weatherBeans) {
        if (weatherBeans == null || weatherBeans.size() == 0) return;
        ArrayList<byte[]> arrayList = getWriteWeatherBytes(cityName, minTemp, maxTemp, weatherBeans);
        if (arrayList == null) return;
        for (byte[] bytes : arrayList) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = bytes;
            command.tag = "sendWeather";
            bleManager.writeCmd(command);
        }


    }

    /**
     * Chooses the packet layout from the device sequence number: 1 selects the vibration variant
     * of the alarm packets, and any other value selects the plain one. Each returned array is
     * written as a separate command.
     */
    @Override
    public void setClock(List<Alarm> alarms) {
        int deviceSeq = 0;
        try {
            // Any exception while reading the software info, including a missing info object, is
            // caught here and leaves deviceSeq at 0, so the plain layout is used.
            deviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<byte[]> arrayList = deviceSeq == 1 ? getWriteAlarmInfoSetVibrationBytes(alarms) : getWriteAlarmInfoBytes(alarms);
        for (byte[] bytes : arrayList) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = bytes;
            command.tag = "setClock";
            bleManager.writeCmd(command);
        }

    }

    @Override
    public boolean readClock() {
        // Makes the same choice as setClock, but tests for null software info directly instead of
        // catching an exception. Both paths fall back to 0 and the plain read packet.
        int deviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo() != null ? SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq() : 0;
        byte[] bytes = deviceSeq == 1 ? getReadAlarmInfoSetVibrationBytes() : getReadAlarmInfoBytes();
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = bytes;
        command.tag = "readClock";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setLongsit(Longsit longsit) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getSettingLongsitBytes(longsit);
        command.tag = "setLongsit";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readLongsit() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadLongsitBytes();
        command.tag = "readLongsit";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * Both switches are sent as ordinals, so the order of the SwithMode constants decides which
     * values the device sees.
     */
    @Override
    public void setNoticeWays(SwithMode callMode, SwithMode messageMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getVibratBytes(callMode.ordinal(), messageMode.ordinal());
        command.tag = "setNoticeWays";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readNoticeWays() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadVibratBytes();
        command.tag = "readNoticeWays";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setNoticeLevel(NoticeLevelMode noticeLevelMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getVibratLevelBytes(noticeLevelMode.ordinal());
        command.tag = "setNoticeLevel";
        bleManager.writeCmd(command);
    }

    @Override
    public void setNotRemind(NotRemind notRemind) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getNotremindBytes(notRemind);
        command.tag = "setNotRemind";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readNotRemind() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadNotremindBytes();
        command.tag = "readNotRemind";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * Both switches go as ordinals, with brightEnable passed before tureEnable.
     */
    @Override
    public void setGestureEnable(SwithMode brightEnable, SwithMode tureEnable) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWristBytes(brightEnable.ordinal(), tureEnable.ordinal());
        command.tag = "setGestureEnable";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readGestureEnable() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadWristBytes();
        command.tag = "readGestureEnable";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void setReset(ResetMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getResetFactoryBytes(mode.ordinal());
        command.tag = "setReset";
        bleManager.writeCmd(command);
    }

    /**
     * The switch goes as its ordinal and the heart-rate threshold unchanged; no range check is
     * made here.
     */
    @Override
    public void setHeartrateAlarm(SwithMode on, int heartrate) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getHeartRateAlarmBytes(on.ordinal(), heartrate);
        command.tag = "setHeartrateAlarm";
        bleManager.writeCmd(command);
    }


    @Override
    public boolean readHeartrateAlarm() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadHeartRateAlarmBytes();
        command.tag = "readHeartrateAlarm";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * timeSpan is forwarded without validation, together with the switch ordinal.
     */
    @Override
    public void setAllDayHeartrate(SwithMode isAllDayHeartrate, int timeSpan) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getHeartRateAllDayBytes(isAllDayHeartrate.ordinal(), timeSpan);
        command.tag = "setAllDayHeartrate";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readAllDayHeartrate() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadHeartRateAllDayBytes();
        command.tag = "readAllDayHeartrate";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public boolean readDisplayItems() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadDisplayBytes();
        command.tag = "readDisplayItems";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * Works in place on the caller's list: the list is sorted twice and hidden items are removed
     * from it. It must therefore be modifiable, and the caller sees it changed afterwards. The
     * enable mask is built while every item is still present, so a hidden item still occupies its
     * bit.
     */
    @Override
    public void setDisplayItems(List<DisplayItem> items) {
        //按显示模式排序
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem t1, DisplayItem t2) {
                return t1.getDisplayMode().ordinal() - t2.getDisplayMode().ordinal();
            }
        });
        // Bit i of head holds the enable state of the item at position i in display-mode order.
        // For example, three items whose getEnabled ordinals are 1, 0, 1 give 1 | 0<<1 | 1<<2 = 5.
        short head = 0;
        //每一项的启用状态占一位
        for (int i = 0; i < items.size(); i++) {
            int enable = items.get(i).getEnabled().ordinal() & 0xFF;
            // The cast to short keeps only the low 16 bits, so items at positions 16 and above add
            // nothing to the mask.
            head = (short) (head | (enable << i));
        }
        //删除隐藏的
        for (Iterator<DisplayItem> it = items.iterator(); it.hasNext(); ) {
            DisplayItem item = it.next();
            if (!item.isDisplay()) {
                it.remove();
            }
        }
        //根据配置进行排序
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem t1, DisplayItem t2) {
                return t1.getIndex() - t2.getIndex();
            }
        });

        // At this point the items are in getIndex order and only displayed ones remain. The packer
        // returns a list, and each array becomes its own command.
        ArrayList<byte[]> arrayList = getDisplayBytes(head, items);
        for (byte[] bytes : arrayList) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = bytes;
            command.tag = "setDisplayItems";
            bleManager.writeCmd(command);
        }

    }

    @Override
    public void setTimeStyle(List<TimeStyleItem> styleItems) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getTimePageBytes(styleItems);
        command.tag = "setTimeStyle";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readTimeStyle() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadTimePageBytes();
        command.tag = "readTimeStyle";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * ALL is sent as 0xFF and any other mode as its ordinal, so ALL's own ordinal never reaches
     * the device.
     */
    @Override
    public void syncData(SyncDataMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getSyncRealdateBytes(mode == SyncDataMode.ALL ? 0xFF : mode.ordinal());
        command.tag = "readTimeStyle";
        bleManager.writeCmd(command);
    }

    @Override
    public void sendMessage(MessageMode mode, String messagrContent) {
        // OTHER is mapped to 0x1F and every other mode to its ordinal: a mode with ordinal 3 goes
        // out as 3, while OTHER goes out as 31. Each array from the packer is written in list
        // order.
        ArrayList<byte[]> arrayList = getNotifycationBytes(mode == MessageMode.OTHER ? 0x1F : mode.ordinal(), messagrContent);
        for (byte[] bytes : arrayList) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = bytes;
            command.tag = "sendMessage";
            bleManager.writeCmd(command);
        }

    }

    /**
     * Drops the message unless switchMode is ON; OFF or any other value sends nothing.
     */
    @Override
    public void sendMessage(MessageMode mode, SwithMode switchMode, String messagrContent) {
        if (switchMode == SwithMode.ON) {
            sendMessage(mode, messagrContent);
        }
    }

    /**
     * The whole switch list is packed into a single command, unlike the alarm and display
     * settings, whose packers return lists.
     */
    @Override
    public void setMessageSwitch(List<MsgSwith> msgSwiths) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getMessagePushSwitchBytes(msgSwiths);
        command.tag = "setMessageSwitch";
        bleManager.writeCmd(command);
    }

    @Override
    public boolean readMessageSwitch() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getMsgSwitchStateBytes();
        command.tag = "readMessageSwitch";
        bleManager.writeCmd(command);
        return true;
    }

    /**
     * Stores languageModel in the language field before building the packet. This is the only
     * command in the class given a delay (1000); how that delay is applied depends on the Device's
     * writeCmd.
     */
    @Override
    public void bindDevice(boolean isSync, String name, String userId, LanguageMode languageModel, String versionName) {
        DebugLogger.d("bindDevice", "userid=" + name + " mac=" + userId);
        language = languageModel;
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getBindDeviceBytes(isSync, name, userId, languageModel);
        command.delay = 1000;
        command.tag = "bindDevice";

        bleManager.writeCmd(command);


    }

    /**
     * Sets the global BLEService.UserDisconnectedFlag before anything is written. It then arms the
     * main-looper timer that forces bleManager.disconnect() unless removeUnindTimeout cancels it.
     * Returns true without waiting for the device.
     */
    @Override
    public boolean unbindDevice(boolean isHaveSN) {
        BLEService.UserDisconnectedFlag = true;
        // disconnect if the device has not answered within 10 seconds
        mHandler.removeMessages(0);
        // Removing first keeps a single pending timer when unbind is called repeatedly: a second
        // call restarts the 10000 ms countdown instead of adding a second one.
        mHandler.sendEmptyMessageDelayed(0, 10000);
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getUnBindDeviceBytes(isHaveSN);
        command.tag = "unbindDevice";
        bleManager.writeCmd(command);
        return true;
    }

    @Override
    public void findDevice() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getFindDeviceBytes();
        command.tag = "findDevice";
        bleManager.writeCmd(command);
    }

    /**
     * The mode's ordinal is narrowed to a byte before packing.
     */
    @Override
    public void takePhoto(TakePhotoMode takePhotoMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteTakePhotoStateBytes((byte) takePhotoMode.ordinal());
        command.tag = "takePhoto";
        bleManager.writeCmd(command);
    }

    @Override
    public void readBattery() {

        SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();

        // Picks the byte passed to getWriteBattery. It is 0x05 only when software info exists and
        // the device sequence number is 0 or 2; otherwise it is 0x20, which includes the case
        // where no info is available yet.
        byte mustRead = 0;
        if (deviceSoftwareInfo != null
                && (deviceSoftwareInfo.getDeviceSeq() == 0
                || deviceSoftwareInfo.getDeviceSeq() == 2
        )) {
            mustRead = 0x05;
        } else {
            mustRead = 0x20;
        }
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteBattery(mustRead);
        command.tag = "readBattery";
        bleManager.writeCmd(command);
    }

    /**
     * Cancels the pending forced disconnect armed by unbindDevice; it does nothing if no such
     * message is queued.
     */
    public void removeUnindTimeout() {
        mHandler.removeMessages(0);
    }

    @Override
    public void setOtaFile(byte[] fileBytes) {
        // isDFUMode is cleared before the null check, so even a null file leaves the static flag
        // false. A non-null file starts the UI update through UIupdate, which is given this
        // sender.
        isDFUMode = false;
        if (fileBytes == null) return;
        UIupdate uIupdate = new UIupdate(this, fileBytes);
        uIupdate.sendStartUpdateUI();
    }

    /**
     * Asks the Device to enable notifications on both notify characteristics and registers
     * notifyCallback for each. Until this runs, NotifyCallback has nothing to forward to the
     * decoders. Neither command carries data.
     */
    @Override
    public void initCommands() {

        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_NOTIFY_UUID;
        command.type = Command.CommandType.ENABLE_NOTIFY;
        command.tag = "D3 enable notify";
        bleManager.writeCmd(notifyCallback, command);

        Command command2 = Command.newInstance();
        command2.serviceUUID = SERVICE_UUID;
        command2.characteristicUUID = BASIC_WRN_UUID;
        command2.type = Command.CommandType.ENABLE_NOTIFY;
        command2.tag = "D3 enable wrn notify";
        bleManager.writeCmd(notifyCallback, command2);


    }

    @Override
    public void sendACK(byte statue, byte cmdAck) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteResponseBytes(statue,cmdAck);
        command.tag = "sendACK";
        bleManager.writeCmd(command);
    }

    /**
     * Sends a caller-chosen raw type and data through getTestCommandBytes, with no check of
     * either.
     */
    @Override
    public void sendTestCommand(byte commandType, byte[] commandData) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getTestCommandBytes(commandType,commandData);
        command.tag = "sendTestCommand";
        bleManager.writeCmd(command);
    }

    /**
     * Devices with a sequence number of 160 or higher get getCheckHealthDataBytes(1, action), sent
     * for both ON and OFF. Older devices, or the case with no software info, get a request only
     * for ON; OFF sends nothing there.
     */
    @Override
    public void sendCheckHeartRate(SwithMode action) {
        SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (deviceSoftwareInfo != null && deviceSoftwareInfo.getDeviceSeq() >= 160) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = getCheckHealthDataBytes(1,action);
            command.tag = "sendCheckHeartRate";
            bleManager.writeCmd(command);
        } else {
            if (action == SwithMode.ON) {
                Command command = Command.newInstance();
                command.serviceUUID = SERVICE_UUID;
                command.characteristicUUID = BASIC_WRITE_UUID;
                command.type = Command.CommandType.WRITE;
                command.data = getRequestHeartRateBytes();
                command.tag = "sendCheckHeartRate";
                bleManager.writeCmd(command);
            }
        }

    }

    /**
     * Uses the same branching as sendCheckHeartRate, with 2 as the first argument to
     * getCheckHealthDataBytes on the newer branch.
     */
    @Override
    public void sendCheckBloodPressure(SwithMode action) {
        SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (deviceSoftwareInfo != null && deviceSoftwareInfo.getDeviceSeq() >= 160) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = getCheckHealthDataBytes(2,action);
            command.tag = "sendCheckBloodPressure";
            bleManager.writeCmd(command);
        }else {
            if (action == SwithMode.ON) {
                Command command = Command.newInstance();
                command.serviceUUID = SERVICE_UUID;
                command.characteristicUUID = BASIC_WRITE_UUID;
                command.type = Command.CommandType.WRITE;
                command.data = getRequestHeartRateBytes();
                command.tag = "sendCheckBloodPressure";
                bleManager.writeCmd(command);
            }
        }
    }

    /**
     * Uses the same branching as sendCheckHeartRate, with 4 as the first argument to
     * getCheckHealthDataBytes on the newer branch.
     */
    @Override
    public void sendCheckBloodOxygen(SwithMode action) {
        SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (deviceSoftwareInfo != null && deviceSoftwareInfo.getDeviceSeq() >= 160) {
            Command command = Command.newInstance();
            command.serviceUUID = SERVICE_UUID;
            command.characteristicUUID = BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.data = getCheckHealthDataBytes(4,action);
            command.tag = "sendCheckBloodOxygen";
            bleManager.writeCmd(command);
        }else {
            if (action == SwithMode.ON) {
                Command command = Command.newInstance();
                command.serviceUUID = SERVICE_UUID;
                command.characteristicUUID = BASIC_WRITE_UUID;
                command.type = Command.CommandType.WRITE;
                command.data = getRequestHeartRateBytes();
                command.tag = "sendCheckBloodOxygen";
                bleManager.writeCmd(command);
            }
        }
    }

    /**
     * This is the only write in the class of type WRITE_NO_RESPONSE. The bytes are sent as given,
     * with no packing.
     */
    public void sendUIBytes(byte[] bytes) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE_NO_RESPONSE;
        command.data = bytes;
        command.tag = "sendUIBytes";
        bleManager.writeCmd(command);
    }
    /**
     * Receives the notifications delivered for the two subscriptions made in initCommands and
     * picks the decoder from the command's characteristic UUID. It drops a value when the command
     * or parseObj is null, when parseObj is not a BluetoothGattCharacteristic, or when the
     * matching decoder is null.
     */
    private final class NotifyCallback implements Command.Callback {

        @Override
        public void success(CmdHandler handler,Command command, Object parseObj) {
            if (command != null && parseObj != null && parseObj instanceof BluetoothGattCharacteristic) {
                if (command.characteristicUUID.equals(BASIC_NOTIFY_UUID)) {
                    if (mDecoder != null) {
                        byte[] value = ((BluetoothGattCharacteristic) parseObj).getValue();
                        // The whole characteristic value is decoded using its own length, and
                        // handler is passed on unchanged to the decoder.
                        mDecoder.decode(value.length, value, handler);
                    }
                } else if (BASIC_WRN_UUID.equals(command.characteristicUUID)) {
                    if (mDecoder2 != null) {
                        byte[] value = ((BluetoothGattCharacteristic) parseObj).getValue();
                        mDecoder2.decode(value.length, value, handler);
                    }
                }
            }
        }

        /**
         * Errors are ignored and timeout returns false; how false is treated is up to whatever
         * invokes the callback.
         */
        @Override
        public void error(CmdHandler handler,Command command, String message) {

        }

        @Override
        public boolean timeout(CmdHandler handler,Command command) {
            return false;
        }

    }

    /**
     * Initialized together with the instance, so it already exists when initCommands passes it to
     * writeCmd.
     */
    private NotifyCallback notifyCallback = new NotifyCallback();

    /**
     * The call status is sent as its ordinal narrowed to a byte.
     */
    @Override
    public void answerOrHangupCall(CallStatusMode callStatus) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getAnswerOrHangupCallBytes((byte) callStatus.ordinal());
        command.tag = "answerOrHangupCall";
        bleManager.writeCmd(command);
    }

    /*sport unit */
    @Override
    public void setSportsUnit(SportsUnitMode sportsUnitMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getSportUnitBytes(sportsUnitMode);
        command.tag = "setSportsUnit";
        bleManager.writeCmd(command);
    }

    @Override
    public void readSportsUnit() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = readSportUnitBytes();
        command.tag = "readSportsUnit";
        bleManager.writeCmd(command);
    }

    /**
     * Gear  Box
     **/
    @Override
    public void setGearBoxStatus(GearBoxMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getGearBoxStatusBytes(mode);
        command.tag = "setGearBoxStatus";
        bleManager.writeCmd(command);
    }

    @Override
    public void setGearBoxData(GearBoxDirectMode directMode, int value) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getGearBoxDataBytes(directMode, value);
        command.tag = "setGearBoxData";
        bleManager.writeCmd(command);
    }

    /*Drink Water  */

    @Override
    public void setDrinkWaterAlarm(SwithMode mode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getDrinkWaterBytes(mode);
        command.tag = "setDrinkWaterAlarm";
        bleManager.writeCmd(command);
    }

    @Override
    public void readDrinkWaterAlarm() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = readDrinkWaterBytes();
        command.tag = "readDrinkWaterAlarm";
        bleManager.writeCmd(command);
    }

    /*nord ota method*/
    @Override
    public void nordicDfu(String mac) {
        // Sets the static isDFUMode flag first, then reuses the DfuUpdate returned by getDfuUpdate
        // when there is one. Only a newly created instance receives this sender and mac, so mac is
        // not used when an instance already exists.
        isDFUMode = true;
        DfuUpdate dfuUpdate = DfuUpdate.getDfuUpdate();
        if (dfuUpdate == null) {
            dfuUpdate = new DfuUpdate(this, mac);
        }

        dfuUpdate.startDfuMode();
    }


    @Override
    public void setSportsState(SportsMode isStart, SportsState sportsState) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteSportsStateBytes(isStart, sportsState);
        command.tag = "setSportsState";
        bleManager.writeCmd(command);
    }

    @Override
    public void setGpsState(SwithMode isOpen, int minute, int cals, int km, int peispeed) {
        // The four numbers are logged, then passed with the switch to getWriteGpsInfoBytes in the
        // same order; nothing is scaled here.
        DebugLogger.d("setGpsState", String.format("distance=%d calorie=%d speed=%d peiSpeed=%d", minute, cals, km, peispeed));
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteGpsInfoBytes(isOpen, minute, cals, km, peispeed);
        command.tag = "setGpsState";
        bleManager.writeCmd(command);
    }

    @Override
    public void syncSportResultData(int index) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getSyncSportResultDataBytes(index);
        command.tag = "syncSportResultData";
        bleManager.writeCmd(command);
    }

    @Override
    public void readSportState() {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getReadSportsStateBytes();
        command.tag = "readSportState";
        bleManager.writeCmd(command);
    }

    /**
     * The language goes out as its ordinal cast to byte. Unlike bindDevice, this method does not
     * update the language field.
     */
    @Override
    public void setLanguage(LanguageMode languageMode) {
        Command command = Command.newInstance();
        command.serviceUUID = SERVICE_UUID;
        command.characteristicUUID = BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        command.data = getWriteLanguageBytes((byte) languageMode.ordinal());
        command.tag = "setLanguage";
        bleManager.writeCmd(command);

    }

    /**
     * mDecoder handles values from BASIC_NOTIFY_UUID and mDecoder2 handles those from
     * BASIC_WRN_UUID. If either is set to null, NotifyCallback drops that stream's data.
     */
    IDecoder mDecoder = null;
    IDecoder mDecoder2 = null;

    public void setDecoder(IDecoder decoder) {
        this.mDecoder = decoder;
    }

    public void setDecoder2(IDecoder decoder) {
        this.mDecoder2 = decoder;
    }

    /**
     * Builds the anonymous implementation only once. Because it reads state on every call, answers
     * taken before the software info or setAvailableValue are known can differ from later ones.
     */
    @Override
    public AvailableFunctions getAvailableFunctions() {

        if (mAvailableFunctions == null) {

            mAvailableFunctions = new AvailableFunctions() {
                @Override
                public boolean availableDisplayList() {
                    // True when bit 0x8000 is clear, so the default mask of 0 reports the display
                    // list as available. The short is sign-extended to int, and bit 15 stays set
                    // exactly when the short is negative.
                    return (availableValue & 0x8000) == 0;
                }

                @Override
                public boolean availableWechatSports() {
                    // Before protocol 22 this is always true; from 22 on it follows bit 0x40.
                    return getProtocolVersion() >= 22 ? (availableValue & 0x40) > 0 : true;
                }

                @Override
                public boolean availableBloodPress() {

                    // Uses the same version rule with bit 0x02. For example, availableValue 0x0022
                    // at protocol 22 gives true here (0x02 set), false for blood oxygen (0x04
                    // clear) and true for weather (0x20 set).
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion < 22) {
                        return true;
                    }
                    return protocolVersion >= 22 && (availableValue & 0x02) > 0;
                }

                @Override
                public boolean availableBloodOxygen() {
                    // Below protocol 22 this is true; from 22 on it follows bit 0x04.
                    int protocolVersion = getProtocolVersion();
                    if (protocolVersion < 22) {
                        return true;
                    }
                    return protocolVersion >= 22 && (availableValue & 0x04) > 0;
                }

                @Override
                public boolean availableGearBox() {
                    //只有项目5上支持该功能
                    SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
                    // Without software info, the gear box is reported as unavailable.
                    if (deviceSoftwareInfo != null) {

                        return deviceSoftwareInfo.getDeviceSeq() == 5;
                    }
                    return false;
                }

                @Override
                public boolean availableSportsUnit() {
                    int protocolVersion = getProtocolVersion();

                    // Versions 20 and 21 are true unconditionally, versions below 20 are false,
                    // and from 22 on bit 0x200 decides.
                    if (protocolVersion >= 20 && protocolVersion < 22) {
                        return true;
                    }
                    return protocolVersion >= 22 && (availableValue & 0x200) > 0;
                }

                @Override
                public boolean availableDinkWater() {
                    int protocolVersion = getProtocolVersion();
                    // Only version 21 is true without a mask check. Versions 20 and below are
                    // false, and 22 and above use bit 0x80.
                    if (protocolVersion == 21) {
                        return true;
                    }
                    return protocolVersion >= 22 && (availableValue & 0x80) > 0;
                }

                @Override
                public boolean availableTakaotalk() {
                    // Depends only on the protocol version being 22 or higher.
                    int protocolVersion = getProtocolVersion();

                    return protocolVersion >= 22;
                }

                @Override
                public boolean availableSports() {
                    // Needs both protocol 22 or higher and bit 0x2000; older versions are always
                    // false.
                    int protocolVersion = getProtocolVersion();
                    return protocolVersion >= 22 && (availableValue & 0x2000) > 0;
                }

                @Override
                public boolean availableWeather() {
                    // Ignores the protocol version and reads bit 0x20 alone, so it stays false
                    // until a mask with that bit is stored.
                    return (availableValue & 0x20) > 0;
                }

                @Override
                public boolean availableGmailSnapchat() {

                    // Needs version 23 or higher, independent of the mask.
                    int protocolVersion = getProtocolVersion();
                    return protocolVersion >= 23;
                }


                // The remaining answers are fixed and depend on neither the mask nor the version;
                // for example, maxClockCount always reports 8.
                @Override
                public boolean availableLongSit() {
                    return true;
                }

                @Override
                public boolean availableUIupdate() {
                    return true;
                }

                @Override
                public int maxClockCount() {
                    return 8;
                }

                @Override
                public boolean availableHourMode() {
                    return false;
                }

                @Override
                public boolean availableAllDayCheckHeart() {
                    return true;
                }

                @Override
                public boolean availableInitiativeCheckHeart() {
                    return true;
                }

                @Override
                public boolean availableTimeStyle() {
                    return false;
                }

                @Override
                public boolean availableNotRemind() {
                    return true;
                }

                @Override
                public boolean canAddOrDelClock() {
                    return true;
                }

            };
        }
        return mAvailableFunctions;
    }

    /**
     * Turns the version string into a number by deleting every dot and parsing the rest: "2.2"
     * becomes 22 and "2.3" becomes 23, the values the checks above compare against, while "1.10"
     * would become 110. Missing info, an empty string or non-numeric text yields 0, which is below
     * every threshold used above.
     */
    private int getProtocolVersion() {
        SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (deviceSoftwareInfo == null || TextUtils.isEmpty(deviceSoftwareInfo.getProtocolVersion())) return 0;
        try {
            // The regex escapes the dot; a bare "." would match every character and leave an empty
            // string to parse.
            return Integer.parseInt(deviceSoftwareInfo.getProtocolVersion().replaceAll("\\.", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Written by bindDevice from its language argument.
     */
    private LanguageMode language;

    /**
     * Feature bit mask read by the AvailableFunctions checks; it is 0 until setAvailableValue
     * stores a value.
     */
    private short availableValue;

    /**
     * Only stores the mask. The cached AvailableFunctions picks it up on its next call because it
     * reads this field directly.
     */
    public void setAvailableValue(short availableValue) {
        this.availableValue = availableValue;
    }
}
