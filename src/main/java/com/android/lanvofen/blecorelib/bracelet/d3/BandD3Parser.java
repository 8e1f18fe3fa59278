/*
 * Decodes response frames from a band into bean objects and hands them to the CmdCallback held by
 * a CmdHandler. paserResponse turns each command id into a handler name and calls the matching
 * private receive0x.. method by reflection; each handler reads its payload field by field with
 * Packparser, or straight from the array, then reports through callbacks. Many handlers also
 * acknowledge through sendResonse, some before parsing and some after the callback. The OTA
 * handlers drive the UIupdate and DfuUpdate singletons, and the bind handler sends follow-up
 * requests. setCallbacks must run before any frame is parsed, because both fields start null.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SleepRealData;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.android.lanvofen.blecorelib.mode.DisplayMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.pack.Packparser;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BandD3Parser {

    /**
     * Log tag for every DebugLogger call in this class.
     */
    private final String TAG = "WristbandParser";
    /**
     * Set only by setCallbacks. Handlers call it without a null check.
     */
    private CmdCallback callbacks;
    /**
     * Gives access to cmdSender for ACKs, bind follow-ups and OTA state. receive0xFF is the only
     * handler that checks it for null.
     */
    private CmdHandler commManager;

    /**
     * Takes the callback object that the handler returns at this moment, and keeps the handler so
     * ACKs can go through its sender.
     */
    public void setCallbacks(CmdHandler commManager) {
        this.callbacks = commManager.getCallbacks();
        this.commManager = commManager;
    }

    /**
     * Dispatches one frame. The id is masked to 0..255 so that negative bytes map correctly:
     * (byte)0xC1 is -63, and -63 & 0xFF is 193, which gives "C1" and so receive0xC1. A value of 11
     * gives "b", which becomes "B" and is padded to "0B". Ids with no handler raise
     * NoSuchMethodException, which is printed, and the frame is dropped without an ACK. Any
     * exception thrown inside a handler, such as an enum index out of range, arrives wrapped in
     * InvocationTargetException and is printed as well. The debug log runs only after a successful
     * call.
     */
    public void paserResponse(CmdBean bean) {
        try {
            String hexCode = Integer.toHexString(bean
                    .getCmdId() & 0xFF).toUpperCase();

            // Handler names always use two hex digits, so ids below 0x10 need a leading zero.
            if (hexCode.length() == 1) {
                hexCode = '0' + hexCode;
            }
            String methodName = "receive0x" + hexCode;
            // Handlers are found only by exact name and by the parameter list (byte, byte,
            // byte[]). Renaming one, or changing its signature, makes that command silently
            // unreachable.
            Method method = BandD3Parser.class.getDeclaredMethod(methodName,
                    new Class[]{byte.class, byte.class, byte[].class});
            method.invoke(this, bean.getCmdId(),
                    bean.getRequestAck(), bean.getData());
            DebugLogger.d(TAG, "cmdId=" + bean.getCmdId() + "; requestAck=" + bean.getRequestAck()+";hexCode="+hexCode);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blood-oxygen payload with no prefix to skip.
     */
    private void receive0x26(byte cmdId, byte requestAck, byte[] data) {
        paserBloodOxygen(cmdId, requestAck, data, 0);
    }

    /**
     * Acknowledges first, so the ACK goes out even when the payload holds no entries. Skips
     * `spells` prefix bytes. Then it reads a year byte (offset by 2000), a month byte, a day byte
     * and a count. The count only presizes the list and stops on zero; the entries are read until
     * the parser runs dry. Each entry is a two-byte timestamp and a one-byte value.
     */
    private void paserBloodOxygen(byte cmdId, byte requestAck, byte[] data, int spells) {
        sendResonse(cmdId, requestAck);

        Packparser parser = new Packparser(data);
        parser.skip(spells);
        int year = parser.readByteToInt() + 2000;
        int month = parser.readByteToInt();
        int day = parser.readByteToInt();

        //0...n组数据大小
        int size = parser.readByteToInt();
        // A zero count returns before the callback, so no empty list is reported.
        if (size <= 0)
            return;
        List<BloodOxygen> list = new ArrayList<>(size);
        while (parser.hasNext()) {//循环读取直到没有剩余数据
            BloodOxygen bean = new BloodOxygen();
            // Every entry shares the payload's single date, with month and day padded to two
            // digits.
            bean.setDate(String.format("%d-%02d-%02d", year, month, day));
            bean.setTimestamps(parser.readShortLH());
            bean.setValue(parser.readByteToInt());
            list.add(bean);
        }
        callbacks.onBloodOxygenReceived(list);
    }

    private void receive0x25(byte cmdId, byte requestAck, byte[] data) {
        paserBloodPressure(cmdId, requestAck, data, 0);
    }

    /**
     * Same layout and ACK timing as paserBloodOxygen, but each entry is a two-byte timestamp, then
     * the low value, then the high value, in that order.
     */
    private void paserBloodPressure(byte cmdId, byte requestAck, byte[] data, int spells) {
        sendResonse(cmdId, requestAck);
        Packparser parser = new Packparser(data);
        parser.skip(spells);
        int year = parser.readByteToInt() + 2000;
        int month = parser.readByteToInt();
        int day = parser.readByteToInt();
        int size = parser.readByteToInt();
        if (size <= 0)
            return;
        List<BloodPressure> list = new ArrayList<>(size);
        while (parser.hasNext()) {
            BloodPressure bean = new BloodPressure();
            bean.setDate(String.format("%d-%02d-%02d", year, month, day));
            bean.setTimestamps(parser.readShortLH());
            bean.setLow(parser.readByteToInt());
            bean.setHigh(parser.readByteToInt());
            list.add(bean);
        }
        callbacks.onBloodPressureReceived(list);
    }

    /**
     * Message-switch bitmask. It is read as a 4-byte value when the payload has at least 4 bytes,
     * otherwise as 2 bytes. Each MessageMode takes the bit at its own ordinal, so reordering that
     * enum changes the mapping. No ACK is sent.
     */
    private void receive0x40(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        long flag;
        if (data.length >= 4) {
            flag = parser.readIntLHToLong();
        } else {
            flag = parser.readShortLH();
        }
        MessageMode[] modes = MessageMode.values();
        List<MsgSwith> list = new ArrayList<>(modes.length);
        for (int i = 0; i < modes.length; i++) {
            MsgSwith msg = new MsgSwith();
            msg.setType(modes[i]);
            if (msg.getType() == MessageMode.OTHER) {
                // The int ~0x7fffffff is 0x80000000, and widening it to long extends the sign. The
                // test therefore passes when any bit from 31 upward is set. For example, a flag of
                // 0x80000001 turns OTHER on and also turns on the mode with ordinal 0.
                long otherMask = ~0x7fffffff;
                if ((flag & otherMask) > 0) {
                    msg.setMode(SwithMode.ON);
                } else {
                    msg.setMode(SwithMode.OFF);
                }
            } else {
                // The bit index equals the enum ordinal.
                if ((flag & (1 << i)) > 0) {
                    msg.setMode(SwithMode.ON);
                } else {
                    msg.setMode(SwithMode.OFF);
                }
            }
            list.add(msg);
        }
        callbacks.onMessageSwitchReceived(list);
    }

    /**
     * Java evaluates arguments left to right, so the first byte becomes the switch (a SwithMode
     * ordinal) and the second becomes the value. No ACK is sent.
     */
    private void receive0x0B(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        callbacks.onAlldayHeartrateReceived(SwithMode.values()[parser.readByteToInt()],
                parser.readByteToInt());
    }

    /**
     * Same two-byte layout as receive0x0B: a switch ordinal, then a value. No ACK is sent.
     */
    private void receive0x0A(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        callbacks.onHeartrateAlarmReceived(SwithMode.values()[parser.readByteToInt()], parser.readByteToInt());
    }

    /**
     * Layout is a switch ordinal, then start hour, start minute, end hour and end minute as raw
     * bytes. No ACK is sent.
     */
    private void receive0x05(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        NotRemind remind = new NotRemind();
        remind.setOpened(SwithMode.values()[parser.readByteToInt()]);
        remind.setStartHour(parser.readByte());
        remind.setStartMin(parser.readByte());
        remind.setEndHour(parser.readByte());
        remind.setEndMin(parser.readByte());
        callbacks.onNotRemindReceied(remind);
    }

    /**
     * A BatteryMode ordinal, then a level. The callback runs before the ACK.
     */
    private void receive0x27(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        callbacks.onBatteryReceived(BatteryMode.values()[parser.readByteToInt()], parser.readByteToInt());
        sendResonse(cmdId, requestAck);
    }

    /**
     * A single 4-byte target value. No ACK is sent.
     */
    private void receive0x01(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        int target = parser.readIntLH();
        callbacks.onTargetReceived(target);
    }

    /**
     * Reply to an OTA start. State 0 reports REJECT. State 1 either starts a DFU address scan,
     * when DFU mode is set and an instance exists, or configures the UI updater. Any other state
     * is ignored without a callback.
     */
    private void receive0xC1(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        int state = parser.readByteToInt();
        if (0 == state) {
            callbacks.onOtaUpdateReceived(OtaMode.REJECT, 0);
        } else if (1 == state) {
            if (CmdSender.isDFUMode && DfuUpdate.getDfuUpdate() != null) {
                DfuUpdate.getDfuUpdate().startScanDfuAddress();
            } else {
                int frameSize = parser.readIntLH();
                int start = parser.readIntLH();
                // Frame size and start offset must be set before writeNextData, because the next
                // chunk is cut from them.
                UIupdate.getUiUpdate().setPackMaxSize(frameSize);
                UIupdate.getUiUpdate().setOffset(start);
                UIupdate.getUiUpdate().writeNextData();
            }
        }
    }

    /**
     * Progress reply: a type byte, then a 4-byte address offset. Only type 0 reports PROGRESS,
     * using the value that setOffset returns. Every reply stores the offset and sends the next
     * chunk, so the transfer keeps going without progress reports on other types.
     */
    private void receive0xC3(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        int type = parser.readByteToInt();
        int addrOffset = parser.readIntLH();
        if (type == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.PROGRESS, UIupdate.getUiUpdate().setOffset(addrOffset));
        } else {
            UIupdate.getUiUpdate().setOffset(addrOffset);
        }
        UIupdate.getUiUpdate().writeNextData();
    }

    /**
     * Only logs the first payload byte. Nothing is reported or acknowledged.
     */
    private void receive0xC4(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        DebugLogger.d(TAG, "receive0xC4 " + parser.readByte());
    }

    /**
     * Type 0 ends a bin: the next bin's header is sent, or after the last bin finish is reported
     * at 100. Anything else reports an error. The UI updater moves to the next bin in both cases.
     */
    private void receive0xC5(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        int type = parser.readByteToInt();
        UIupdate.getUiUpdate().setHeadLen();
        if (type == 0 && UIupdate.getUiUpdate().hasNextFile()) {
            UIupdate.getUiUpdate().sendStartUpdateUI();
        } else if (type == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.FINISH, 100);
        } else {
            // A nonzero type reports ERROR with 0 and sends no further data.
            callbacks.onOtaUpdateReceived(OtaMode.ERROR, 0);
        }
    }

    /**
     * Bits 0..6 of the first byte switch the seven TimeStyleMode values by ordinal. Sign extension
     * of the byte only affects bits above 7, so it does not matter here. For example, 0x05 turns
     * styles 0 and 2 on. An empty payload throws inside the handler, which paserResponse catches.
     */
    private void receive0x0D(byte cmdId, byte requestAck, byte[] data) {
        int bits = data[0];
        ArrayList<TimeStyleItem> list = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            list.add(new TimeStyleItem().setMode(((1 << i) & bits) > 0 ? SwithMode.ON : SwithMode.OFF)
                    .setStyleMode(TimeStyleMode.values()[i]));
        }
        callbacks.onTimeStyleReceived(list);
    }

    /**
     * A 16-bit mask enables DisplayMode ordinals 0..15. After one ignored byte, each remaining
     * byte is a 1-based mode id, listed in display order. Listed modes get consecutive indexes and
     * are marked displayed. For example, the trailing bytes 03 01 give mode 2 index 0 and mode 0
     * index 1. Ids outside 1..16 are skipped and do not use up an index.
     */
    private void receive0x0C(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        List<DisplayItem> items = new ArrayList<>(16);
        int bitmask = parser.readShortLH();
        for (int i = 0; i < 16; i++) {
            items.add(new DisplayItem()
                    .setEnabled((1 << i & bitmask) > 0 ? DisplayAbleMode.ENABLE : DisplayAbleMode.DISABLE)
                    .setDisplayMode(DisplayMode.values()[i]));
        }
        parser.readByte();
        int index = 0;
        while (parser.hasNext()) {
            int mode = parser.readByte() - 1;
            if (mode >= items.size() || mode < 0) {
                continue;
            }
            items.get(mode).setIndex(index);
            items.get(mode).setDisplay(true);
            index += 1;
        }
        // Collections.sort is stable, so items with equal index keep their ordinal order.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem lhs, DisplayItem rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        });
        callbacks.onDisplayItemsReceived(items);
    }

    /**
     * Sends an ACK with status 0 only when the device set requestAck to exactly 1. Handlers that
     * never call this never acknowledge.
     */
    private void sendResonse(byte cmdId, byte requestAck) {
        if (requestAck == 1) {
            commManager.cmdSender.sendACK(cmdId, (byte) 0);
        }
    }


    /**
     * Five single-byte fields: sex (nonzero means female), age, walk unit, height and weight. The
     * ACK follows the callback.
     */
    private void receive0x00(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        Person p = new Person();
        p.setSex(parser.readByteToInt() > 0 ? SexMode.FEMALE : SexMode.MALE);
        p.setAge(parser.readByteToInt());
        p.setWalkUnit(parser.readByteToInt());
        p.setHeight(parser.readByteToInt());
        p.setWeight(parser.readByteToInt());

        callbacks.onPersonReceived(p);
        sendResonse(cmdId, requestAck);

    }

    /**
     * The first byte is ignored. The rest is 5-byte records: type (ClockMode ordinal), enabled
     * (SwithMode ordinal), hour, minute and repeat byte.
     */
    private void receive0x03(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        parser.readByteToInt();
        List<Alarm> list = new ArrayList<Alarm>();
        while (parser.hasNext()) {
            int type = parser.readByteToInt();
            int isEnable = parser.readByteToInt();
            int hour = parser.readByteToInt();
            int min = parser.readByteToInt();
            int repeat = parser.readByteToInt();
            Alarm a = new Alarm();
            a.setType(ClockMode.values()[type]);
            a.setOpened(SwithMode.values()[isEnable]);
            a.setHour(hour);
            a.setMunite(min);
            a.setRepeat(repeat);
            list.add(a);
        }
        callbacks.onClockReceived(list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Layout is a switch ordinal, start hour and minute, end hour and minute, a repeat byte, then
     * a two-byte duration.
     */
    private void receive0x04(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.skip(0);
        Longsit ls = new Longsit();
        ls.setMode(SwithMode.values()[parser.readByteToInt()]);
        ls.setStartHour(parser.readByte());
        ls.setStartMin(parser.readByte());
        ls.setEndHour(parser.readByte());
        ls.setEndMin(parser.readByte());
        ls.setRepeat(parser.readByte());
        ls.setDuration(parser.readShortLH());
        callbacks.onLongsitReceived(ls);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Bit 0 drives the first switch and bit 1 the second. A set bit picks SwithMode ordinal 1 and
     * a clear bit picks 0, so 0x02 gives (0, 1).
     */
    private void receive0x06(byte cmdId, byte requestAck, byte[] data) {
        int so = data[0];
        callbacks.onNoticeWaysReceived(SwithMode.values()[(so & 0x01) > 0 ? 1 : 0], SwithMode.values()[(so & 0x02) > 0 ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Same two-bit layout as receive0x06.
     */
    private void receive0x08(byte cmdId, byte requestAck, byte[] data) {
        int value = data[0];
        callbacks.onGestureSwitchReceived(SwithMode.values()[(value & 0x01) > 0 ? 1 : 0], SwithMode.values()[(value & 0x02) > 0 ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    private void receive0x21(byte cmdId, byte requestAck, byte[] data) {
        sendResonse(cmdId, requestAck);
        int state = data[0];
        // States 0 (START) and 1 (FINISH) are reported. Negative and 2 or higher are ACKed and dropped.
        if (state < 0)
            return;
        if (state >= 2)
            return;
        callbacks.onSyncStatusReceived(SyncStatusMode.values()[state]);
    }

    /**
     * Sports records for one day. The count only presizes the list. Each 17-byte entry is a
     * two-byte timestamp, a 1-based SportsMode, a two-byte sports time, then step, distance and
     * calorie at 4 bytes each. The ACK is sent last, so a handler exception leaves the frame
     * unacknowledged.
     */
    private void receive0x22(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        int year = parser.readByteToInt() + 2000;
        int month = parser.readByteToInt();
        int day = parser.readByteToInt();
        int size = parser.readByteToInt();
        List<Sports> list = new ArrayList<>(size);
        Calendar calendar = Calendar.getInstance();
        int syearValue = calendar.get(Calendar.YEAR);
        int smonthValue = calendar.get(Calendar.MONTH) + 1;
        int sdayValue = calendar.get(Calendar.DAY_OF_MONTH);
        int shourValue = calendar.get(Calendar.HOUR_OF_DAY);
        int sminuteValue = calendar.get(Calendar.MINUTE);
        boolean isCurrentDay;
        // The payload date is compared against the phone's local calendar. Calendar months are
        // 0-based, hence the +1.
        if (syearValue == year && smonthValue == month && sdayValue == day) {
            isCurrentDay = true;
        } else {
            isCurrentDay = false;
        }
        // Current minutes since midnight. For example, 14:30 gives 870.
        int currentDayFive = shourValue * 60 + sminuteValue;
        while (parser.hasNext()) {
            Sports sports = new Sports();
            sports.setDate(String.format("%d-%02d-%02d", year, month, day));
            sports.setTimestamps(parser.readShortLH());
            sports.setMode(SportsMode.values()[parser.readByteToInt() - 1]);
            sports.setSportsTime(parser.readShortLH());
            sports.setStep(parser.readIntLH());
            sports.setDistance(parser.readIntLH());
            sports.setCalorie(parser.readIntLH());

            // Today's entries stamped later than now are dropped: at 870, an entry at 900 is
            // skipped. All fields are read before this check, so the parser stays aligned on the
            // next entry.
            if (isCurrentDay && sports.getTimestamps() > currentDayFive) {
                continue;
            }
            list.add(sports);
        }
        // Unlike the heart-rate path, an empty result produces no callback.
        if (!list.isEmpty()) {
            callbacks.onSportsDataReceived(list);
        }
        sendResonse(cmdId, requestAck);
    }

    /**
     * Sleep state changes for one day. The ACK goes first, and a zero count returns early. Each
     * 3-byte record is a two-byte time and a state byte. The records are sorted by time, then
     * turned into segments between neighbours.
     */
    private void receive0x23(byte cmdId, byte requestAck, byte[] data) {
        sendResonse(cmdId, requestAck);
        Packparser parser = new Packparser(data);
        int year = parser.readByteToInt() + 2000;
        int month = parser.readByteToInt();
        int day = parser.readByteToInt();
        int size = parser.readByteToInt();
        if (size <= 0)
            return;

        int syearValue = year;
        int smonthValue = month;
        int sdayValue = day;
        String date = String.format("%d-%02d-%02d", syearValue, smonthValue, sdayValue);
        List<SleepRealData> mList = new ArrayList<>();
        while (parser.hasNext()) {
            int time = parser.readShortLHToInt();
            int state = parser.readByteToInt();
            SleepRealData sr = new SleepRealData(date, time, state);
            mList.add(sr);
            DebugLogger.d(TAG, "sleep realData state:" + state + " time:" + time);
        }
        Collections.sort(mList, new Comparator<SleepRealData>() {
            @Override
            public int compare(SleepRealData lhs, SleepRealData rhs) {
                return (int) (lhs.getTimeMillis() - rhs.getTimeMillis());
            }
        });
        int cursor = 0;
        SleepBean bean = new SleepBean();
        bean.setDate(date);
        SleepRealData pre = null;
        // Each segment takes the earlier record's state, as a SleepMode ordinal, and runs from
        // that record's timestamp to the next one's, so n records yield n-1 segments. For example,
        // (60, 1), (120, 2), (180, 0) give [60,120] in mode 1 and [120,180] in mode 2. A single
        // record yields a bean with no segments, which is still reported.
        for (SleepRealData datar : mList) {
            if (cursor > 0) {
                Sleep sleep = new Sleep();
                sleep.setMode(SleepMode.values()[pre.getState()]);
                sleep.setStartTimestamps(pre.getTimestamps());
                sleep.setEndTimestamps(datar.getTimestamps());
                sleep.setDate(date);
                bean.addSleep(sleep);
            }
            cursor++;
            pre = datar;
        }
        callbacks.onSleepDataReceived(bean);
    }

    private void receive0x24(byte cmdId, byte requestAck, byte[] data) {
        paserHeartRate(cmdId, requestAck, data, 0);
    }

    /**
     * Heart-rate samples. The ACK goes first, then `spells` prefix bytes are skipped, then a date
     * and count are read. Each 3-byte entry is a two-byte timestamp and a one-byte rate. Entries
     * of today stamped after the current minute are dropped, as in receive0x22. The callback runs
     * even when that filtering empties the list.
     */
    private void paserHeartRate(byte cmdId, byte requestAck, byte[] data, int spells) {
        sendResonse(cmdId, requestAck);
        Packparser parser = new Packparser(data);
        parser.skip(spells);
        int year = parser.readByte() + 2000;
        byte month = parser.readByte();
        byte day = parser.readByte();

        int size = parser.readByteToInt();

        Calendar calendar = Calendar.getInstance();
        int syearValue = calendar.get(Calendar.YEAR);
        int smonthValue = calendar.get(Calendar.MONTH) + 1;
        int sdayValue = calendar.get(Calendar.DAY_OF_MONTH);
        int shourValue = calendar.get(Calendar.HOUR_OF_DAY);
        int sminuteValue = calendar.get(Calendar.MINUTE);
        boolean isCurrentDay;
        // Stays 0 unless the payload date is today, and it is only read in that case.
        int currentDayFive = 0;
        if (syearValue == year && smonthValue == month && sdayValue == day) {
            isCurrentDay = true;
            currentDayFive = shourValue * 60 + sminuteValue;
        } else {
            isCurrentDay = false;
        }

        if (size <= 0)
            return;
        List<Heartrate> list = new ArrayList<>(size);
        while (parser.hasNext()) {
            Heartrate bean = new Heartrate();
            bean.setDate(String.format("%d-%02d-%02d", year, month, day));
            bean.setTimestamps(parser.readShortLHToInt());
            bean.setHeartrate(parser.readByteToInt());

            if (isCurrentDay && bean.getTimestamps() > currentDayFive) {
                continue;
            }
            list.add(bean);
        }
        callbacks.onHeartrateReceived(list);
    }

    /**
     * Final sports summary. Each 4-byte time is in seconds; the hour offset from
     * ContextUtil.getTimeZoneHour is subtracted (offset × 3600), then the result is converted to
     * milliseconds. For example, a raw 1000000 with offset 8 becomes 971200, and then 971200000.
     * Multiplying by a long literal keeps that product from overflowing int. The ACK follows the
     * callback.
     */
    private void receive0x2E(byte cmdId, byte requestAck, byte[] data) {
        int timeZoneOffset = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        SportsReult bean = new SportsReult();

        int startTime = parser.readIntLH() - timeZoneOffset * 60 * 60;
        bean.setStartTime(startTime * 1000l);
        // One byte between the start time and the mode is ignored.
        parser.readByteToInt();
        bean.setSportsState(SportsMode.values()[parser.readByteToInt() - 1]);
        int endTime = parser.readIntLH() - timeZoneOffset * 60 * 60;
        bean.setEndTime(endTime * 1000l);
        bean.setDuration(parser.readIntLH());
        bean.setStep(parser.readIntLH());
        bean.setDistance(parser.readIntLH());
        bean.setCalorie(parser.readIntLH());
        bean.setSportsTime(parser.readIntLH());
        int speedNum = parser.readShortLH();
        float speed = 0;
        try {
            // The two-byte speed is in hundredths and is rebuilt through a string: 1234 formats as
            // "12.34" and parses to 12.34f. If parsing fails, speed stays 0.
            speed = Float.valueOf(String.format("%d.%02d", speedNum / 100, speedNum % 100));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        bean.setSpeed(speed);
        bean.setPi(parser.readShortLH());
        bean.setBuping(parser.readShortLH());
        bean.setBufu(parser.readShortLH());
        bean.setMaxHeart(parser.readByteToInt());
        bean.setAvgHeart(parser.readByteToInt());
        callbacks.onSportsResultReceiver(bean);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Start time (shifted by the hour offset as in receive0x2E), then one ignored byte, then
     * 5-byte samples. Each sample's minute count is split into hours and minutes, the hours are
     * shifted by the offset, and the result is wrapped into the day. For example, 90 minutes with
     * offset 8 is 1:30, which becomes 9:30, stored as 570.
     */
    private void receive0x2F(byte cmdId, byte requestAck, byte[] data) {
        int timeZoneOffset = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        long time = parser.readIntLH() - timeZoneOffset * 60 * 60;
        parser.readByteToInt();
        List<Heartrate> list = new ArrayList<>();
        // Each entry is 5 bytes: a 4-byte minute count and a 1-byte rate.
        while (parser.hasNextLength(5)) {
            Heartrate bean = new Heartrate();
            int all = parser.readIntLH();
            int h = parser.readByteToInt();
            int h2 = all / 60;
            int m2 = all % 60;
            h2 = h2 + timeZoneOffset;
            if (h2 > 24) {
                h2 = h2 - 24;
            } else if (h2 < 0) {
                h2 = h2 + 24;
            }
            bean.setHeartrate(h);
            bean.setTimestamps(h2 * 60 + m2);
            list.add(bean);
        }
        callbacks.onSportsHeartReceiver(time * 1000l, list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Pace list in metric units. The start time is shifted as in receive0x2E. The count only
     * presizes the list, and two-byte values are read while at least two bytes remain.
     */
    private void receive0x30(byte cmdId, byte requestAck, byte[] data) {
        int timeZoneOffset = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        long startTime = parser.readIntLH() - timeZoneOffset * 60 * 60;
        int size = parser.readByteToInt();
        List<Integer> speedList = new ArrayList<>(size);
        while (parser.hasNextLength(2)) {
            int speedNum = parser.readShortLH();
            speedList.add(speedNum);
        }
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.METRIC, startTime * 1000l, speedList);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Same as receive0x30 but reported as IMPERIAL.
     */
    private void receive0x31(byte cmdId, byte requestAck, byte[] data) {
        int timeZoneOffset = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        long startTime = parser.readIntLH() - timeZoneOffset * 60 * 60;
        int size = parser.readByteToInt();
        List<Integer> speedList = new ArrayList<>(size);
        while (parser.hasNextLength(2)) {
            int speedNum = parser.readShortLH();
            speedList.add(speedNum);
        }
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.IMPERIAL, startTime * 1000l, speedList);
        sendResonse(cmdId, requestAck);
    }


    /**
     * The mode byte is 1-based and the state byte is a SportsState ordinal. A mode byte of 0
     * indexes -1 and throws into the dispatcher.
     */
    private void receive0x17(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        //运动模式
        int mode = parser.readByteToInt() - 1;
        //运动状态
        int state = parser.readByteToInt();
        callbacks.onSportsStateChangeReceive(SportsMode.values()[mode], SportsState.values()[state]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Live sports progress. The start time is shifted by the hour offset and later converted to
     * milliseconds. The 4-byte calorie value is integer-divided by 1000, so 12345 becomes 12.
     */
    private void receive0x18(byte cmdId, byte requestAck, byte[] data) {
        int timeZoneOffset = ContextUtil.getTimeZoneHour();
        Packparser parser = new Packparser(data);
        //运动时间
        long sportsTime = parser.readIntLH() - timeZoneOffset * 60 * 60;
        //耗时总时间
        int timeNum = parser.readIntLH();
        //距离
        int distance = parser.readIntLH();
        //卡路里
        int calorie = parser.readIntLH() / 1000;
        //速度
        short speedNum = parser.readShortLH();
        // Speed is in hundredths: 250 formats as "2.50", which gives 2.5. Unlike receive0x2E, no
        // catch surrounds this parse.
        float speed = Float.valueOf(String.format("%d.%02d", speedNum / 100, speedNum % 100));
        //配速
        short peiSpeedNum = parser.readShortLH();
        //心率
        int heartRate = parser.readByteToInt();

        SprotProcessBean bean = new SprotProcessBean();
        bean.setTimestamp(sportsTime * 1000l);
        bean.setDuration(timeNum);
        bean.setDistance(distance);
        bean.setCalorie(calorie);
        bean.setHeartRate(heartRate);
        bean.setSpeed(speed);
        bean.setPeiSpeed(peiSpeedNum);
        callbacks.onSportsProcessDataReceive(bean);
        sendResonse(cmdId, requestAck);
    }

    /**
     * 绑定结果：蓝牙协议版本 3byte、设备软件版本号、UI 版本号
     */
    private void receive0x61(byte cmdId, byte requestAck, byte[] data) {
        // Field presence is checked before each optional field. The two-byte maximum data length,
        // however, is read no matter which earlier fields were present, so its position shifts
        // when they are absent.
        Packparser parser = new Packparser(data);
        parser.skip(0);
        int state = parser.readByteToInt();
        String verson = null;
        String unix = null;
        if (state == 0) {//绑定成功
            String protocolVersion = null;
            if (parser.hasNextLength(3)) {
                protocolVersion = parserVerson(parser, 3);
            }
            String sdkversion = null;
            if (parser.hasNextLength(10)) {
                sdkversion = parserVerson(parser, 10);
                parser.skip(1);
                // The byte that follows the software version and one skipped byte is passed along
                // with it to SoftwareManager.
                SoftwareManager.SoftwareInfo info = SoftwareManager.parserFromDevice(sdkversion, parser.readByteToInt());
                info.setProtocolVersion(protocolVersion);
                SoftwareManager.getManager().deviceSoftwareInfo(info);
            }

            short maxData = parser.readShortLH();
            // Only a CmdSender accepts the maximum data length. Other sender types ignore it.
            if (commManager.cmdSender instanceof CmdSender) {
                ((CmdSender) commManager.cmdSender).setAvailableValue(maxData);
            }

            if (parser.hasNextLength(5)) {
                unix = parserVerson(parser, 5);
                SoftwareManager.getManager().setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion(unix));
            }
            DebugLogger.i(TAG, "verson=" + sdkversion);
            verson = sdkversion;
        }
        // Any state at or past the number of ResultMode constants is reported as FAIL.
        int index = state;
        if (state >= ResultMode.values().length) {
            index = ResultMode.FAIL.ordinal();
        }
        callbacks.onBindReceived(ResultMode.values()[index], verson, unix);
        // Setting the system time and reading the battery are requested after every bind reply,
        // whether it succeeded or failed. The ACK follows.
        commManager.cmdSender.setSystemTime();
        commManager.cmdSender.readBattery();
        sendResonse(cmdId, requestAck);
    }

    /**
     * Reads exactly `size` bytes and drops every zero byte, wherever it sits, then decodes the
     * rest with the platform default charset. For example, 'V','1',0,0 gives "V1". If all bytes
     * are zero, the result is "".
     */
    private String parserVerson(Packparser parser, int size) {
        int index = 0;
        int i = 0;
        ArrayList<Byte> arrayList = new ArrayList<Byte>();
        while (i < size) {
            int b = parser.readByteToInt();
            if (b != 0) {
                arrayList.add((byte) b);
            }
            i++;
        }
        if (arrayList.size() > 0) {
            byte[] verson = new byte[arrayList.size()];
            index = 0;
            for (Byte b : arrayList) {
                verson[index] = b;
                index++;
            }
            return new String(verson);
        }
        return "";

    }

    /**
     * Only a first byte of exactly 1 triggers the callback. The ACK is sent either way.
     */
    private void receive0x81(byte cmdId, byte requestAck, byte[] data) {
        if (data[0] == 1) {
            callbacks.onTakePhotoReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    private void receive0x80(byte cmdId, byte requestAck, byte[] data) {
        if (data[0] == 1) {
            callbacks.onFindPhoneReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    /**
     * The ACK goes first. Values above 1 are dropped, and 0 or 1 selects a CallStatusMode ordinal.
     */
    private void receive0x83(byte cmdId, byte requestAck, byte[] data) {
        sendResonse(cmdId, requestAck);

        int value = data[0];
        if (value > 1)
            return;
        callbacks.onCallStateChangeReceived(CallStatusMode.values()[value]);
    }

    /**
     * The first byte is ignored. Each alarm has 7 fixed bytes (type, enabled, hour, minute,
     * repeat, vibration time, content length), followed by that many content bytes decoded as GBK.
     * hasNextLength(7) checks only the fixed part.
     */
    private void receive0x0F(byte cmdId, byte requestAck, byte[] data) {
        Packparser parser = new Packparser(data);
        parser.readByteToInt();
        List<Alarm> list = new ArrayList<Alarm>();
        while (parser.hasNextLength(7)) {
            Alarm a = new Alarm();
            int type = parser.readByteToInt();
            int isEnable = parser.readByteToInt();
            int hour = parser.readByteToInt();
            int min = parser.readByteToInt();
            int repeat = parser.readByteToInt();
            int vibrationTime = parser.readByteToInt();
            int size2 = parser.readByteToInt();
            // With a zero length, no content bytes are read and setContent is never called.
            if (size2 > 0) {
                byte[] content = new byte[size2];
                for (int i = 0; i < size2; i++) {
                    content[i] = parser.readByte();
                }
                try {
                    String str = new String(content, "GBK");
                    a.setContent(str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            a.setType(ClockMode.values()[type]);
            a.setOpened(SwithMode.values()[isEnable]);
            a.setHour(hour);
            a.setMunite(min);
            a.setRepeat(repeat);
            a.setVibrationTime(vibrationTime);
            list.add(a);
        }
        callbacks.onClockReceived(list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Values above 1 fall back to ordinal 0, the first SportsUnitMode.
     */
    private void receive0x13(byte cmdId, byte requestAck, byte[] data) {
        int mode = 0;
        if (data[0] <= 1) {
            mode = data[0];
        }
        callbacks.onSportsUnitReceived(SportsUnitMode.values()[mode]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Values above 1 fall back to ordinal 0, the first SwithMode.
     */
    private void receive0x14(byte cmdId, byte requestAck, byte[] data) {
        int mode = 0;
        if (data[0] <= 1) {
            mode = data[0];
        }
        callbacks.onDrinkWaterAlarmReceiver(SwithMode.values()[mode]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Ids 0xA0 through 0xAF all forward unchanged to receveTest.
     */
    private void receive0xA0(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA1(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA2(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA3(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA4(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA5(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA6(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA7(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA8(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA9(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAA(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAB(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAC(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAD(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAE(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAF(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    /**
     * Error frame. A null or empty payload is ignored. Only codes 98 and 167 act: they report a
     * disconnect and, when the sender is a CmdSender, call removeUnindTimeout on it. No ACK is
     * sent.
     */
    private void receive0xFF(byte cmdId, byte requestAck, byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        // Masking with 0xFF is needed to match 167, because the byte 0xA7 reads as -89.
        int error = data[0] & 0xFF;
        if (error == 98 || error == 167) {
            callbacks.disConnectBle();
            if (commManager != null) {
                if (commManager.cmdSender != null && commManager.cmdSender instanceof CmdSender) {
                    ((CmdSender) commManager.cmdSender).removeUnindTimeout();
                }
            }
        }
    }

    /**
     * Acknowledges, then reports the whole payload as a hex dump with the flag true.
     */
    private void receveTest(byte cmdId, byte requestAck, byte[] data) {
        sendResonse(cmdId, requestAck);
        callbacks.onTestDataReceived(true, debug(data));
    }

    /**
     * Writes every byte as two uppercase hex digits followed by a comma, and keeps the trailing
     * comma: {0x0A, 0xFF} gives "0A,FF,". An empty array gives "".
     */
    public String debug(byte[] data) {
        StringBuilder log = new StringBuilder();
        for (byte b : data) {
            log.append(String.format("%02X,", b & 0xff));
        }
        return log.toString();
    }
}
