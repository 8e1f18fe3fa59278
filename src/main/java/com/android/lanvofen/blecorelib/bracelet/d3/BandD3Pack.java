/*
 * Builds the byte frames sent to a wrist band. Each public method packs one setting, query or
 * action into a payload and passes it with a command number to getWriteBytes, which takes a flag
 * byte from flagStatus and wraps the payload with fillBody. A frame is the 0xAE marker, a checksum
 * byte, the flag byte, the command byte, a two-byte payload length and then the payload. Read
 * requests send no payload and set the flag's top bit. Payloads longer than 14 bytes are cut by
 * getWriteBytesArray into 20-byte blocks returned as a list, and the static seq counter, shared by
 * all instances, advances with every frame built.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import android.text.TextUtils;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.mode.GearBoxDirectMode;
import com.android.lanvofen.blecorelib.mode.GearBoxMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.pack.Packparser;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BandD3Pack {

    /**
     * Callers pass the flag byte as the first argument and the command as the second, so the frame
     * reads marker, checksum, flag, command, length, payload; a null or empty payload yields a
     * 6-byte frame.
     */
    private static byte[] fillBody(byte cmd, byte type, byte[] data) {
        short dlen = (short) (data == null ? 0 : data.length);
        byte[] bodyBytes = new byte[dlen + 6];
        Packparser packparser = new Packparser(bodyBytes);
        packparser.writeByte((byte) 0xAE);
        packparser.skip(1);
        packparser.writeByte(cmd);

        packparser.writeByte(type);
        packparser.writeShortLH(dlen);
        // The checksum covers flag, command and both length bytes plus every payload byte; adding
        // signed bytes still gives the correct low 8 bits after the mask.
        int sum = bodyBytes[2] + bodyBytes[3] + bodyBytes[4] + bodyBytes[5];

        if (dlen > 0) {
            for (int i = 0; i < data.length; i++) {
                byte b = data[i];
                sum += b;
                packparser.writeByte(b);
            }
        }

        // Example: read flag 0x00, command 7, payload {3}: 0 + 7 + 1 + 0 + 3 = 11, so byte 1 holds
        // 0x0B.
        sum = sum & 0xff;
        bodyBytes[1] = (byte) sum;
        return bodyBytes;
    }

    /**
     * Frame sequence counter, static so every instance draws from one count; only its value modulo
     * 15 reaches the frame.
     */
    private static int seq = 0;

    /**
     * Bit 7 marks a read request, bit 1 asks for a reply, bit 2 marks a payload needing more than
     * one block, and bits 3 to 6 carry seq % 15 (0 to 14). Example: reply only with seq 3 gives 2
     * | (3 << 3) = 0x1A.
     */
    private static byte flagStatus(boolean reply, boolean question, boolean hasExtend) {
        int head = 0;
        if (question) {
            head |= 1 << 7;
        }
        if (reply) {
            head |= 1 << 1;
        }

        if (hasExtend) {
            head |= 1 << 2;
        }

        head |= seq % 15 << 3;
        seq++;
        return (byte) head;
    }

    /**
     * cmd param Content
     *
     * @param cmd    ：指令
     * @param values ：内容
     * @param reply  ：是否需要回复
     */
    public byte[] getWriteBytes(byte cmd, byte[] values, boolean reply) {
        return getWriteBytes(cmd, values, reply, false);
    }

    /**
     * cmd param Content
     *
     * @param cmd          ：指令
     * @param values       ：内容
     * @param reply        ：是否需要回复
     * @param IsReadCmd    ：get 获取命令为 1 ；set 命令为 0
     */
    public byte[] getWriteBytes(byte cmd, byte[] values, boolean reply, boolean IsReadCmd) {
        short len = values == null ? 0 : (short) values.length;
        byte[] bytes;
        // Six header bytes plus at most 14 payload bytes fill one 20-byte block, so the extend bit
        // is set exactly when getWriteBytesArray would produce more than one block.
        byte flagStatus = flagStatus(reply, IsReadCmd, len > 14);
        bytes = fillBody(flagStatus, cmd, values);
        return bytes;
    }

    /**
     * Always builds a write frame (read bit clear) and slices it into consecutive 20-byte blocks,
     * the last holding the remainder; a frame of 20 bytes or less stays one block.
     */
    public ArrayList<byte[]> getWriteBytesArray(byte cmd, byte[] values, boolean reply) {
        short len = values == null ? 0 : (short) values.length;
        byte[] bytes;
        byte flagStatus = flagStatus(reply, false, len > 14);
        bytes = fillBody(flagStatus, cmd, values);
        // Example: a 25-byte payload makes a 31-byte frame, ceil(31 / 20) = 2 blocks of 20 and 11
        // bytes.
        int blocks = (int) Math.ceil(bytes.length / 20f);
        ArrayList<byte[]> result = new ArrayList<>(blocks);
        for (int i = 0; i < blocks; i++) {
            int begin = i * 20;
            int end = begin + 20;
            if (i == blocks - 1) {
                end = bytes.length;
            }
            byte[] block = new byte[end - begin];
            System.arraycopy(bytes, begin, block, 0, block.length);
            result.add(block);
        }
        return result;
    }

    /**
     * Each value is cut to its low byte; the sixth payload byte is never assigned and stays zero.
     */
    public byte[] getWritePersonInfoBytes(int height, int weight, int age, int gender, int step) {
        short len = (short) 6;
        byte[] bytes = new byte[len];
        bytes[0] = (byte) height;
        bytes[1] = (byte) weight;
        bytes[2] = (byte) age;
        bytes[3] = (byte) gender;
        bytes[4] = (byte) step;
        return getWriteBytes((byte) 0, bytes, false);
    }

    public byte[] getReadPersonInfoBytes() {
        // Read request with empty payload; with seq 1 the flag byte is 0x80 | 0x08 = 0x88.
        return getWriteBytes((byte) 0, null, false, true);
    }

    /**
     * Target goes out little-endian over four bytes: 10000 (0x2710) becomes 10 27 00 00.
     */
    public byte[] getWriteSportTargetBytes(int steps) {
        return getWriteBytes((byte) 1,
                new byte[]{(byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24)},
                false);
    }

    public byte[] getReadSportTargetBytes() {
        return getWriteBytes((byte) 1, null, false, true);
    }

    public byte[] getWriteSysTimeBytes() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added to send January as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        int minute = calendar.get(Calendar.MINUTE);
        return getWriteBytes((byte) 2,
                new byte[]{(byte) (year & 0xff), (byte) ((year >> 8) & 0xff), (byte) month, (byte) day_of_month,
                        (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) minute, (byte) calendar.get(Calendar.SECOND)}, false);
    }

    public byte[] getWriteHourFormat(boolean is24Hour) {
        // The band expects 0 for 24-hour and 1 for 12-hour display.
        return getWriteBytes((byte) 21, new byte[]{(byte) (is24Hour ? 0 : 1)}, false);
    }

    /**
     * Payload is an alarm count then five bytes per alarm; an empty list sends just a zero count.
     */
    public ArrayList<byte[]> getWriteAlarmInfoBytes(List<Alarm> alarms) {
        byte[] bytes = new byte[(1 + alarms.size() * 5)];
        int post = 0;
        bytes[post++] = (byte) alarms.size();
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            bytes[post++] = (byte) alarm.getType().ordinal();
            bytes[post++] = (byte) alarm.getOpened().ordinal();
            bytes[post++] = (byte) alarm.getHour();
            bytes[post++] = (byte) alarm.getMunite();
            bytes[post++] = (byte) alarm.getRepeat();
        }
        // Two alarms make 11 bytes and fit one frame; three make 16 and are split into blocks.
        if (bytes.length > 14) {
            return getWriteBytesArray((byte) 3, bytes, false);
        } else {
            ArrayList<byte[]> arrayList = new ArrayList<>();
            arrayList.add(getWriteBytes((byte) 3, bytes, false));
            return arrayList;
        }
    }

    public byte[] getReadAlarmInfoBytes() {
        return getWriteBytes((byte) 3, null, false, true);
    }

    /**
     * Eight bytes: mode ordinal, start and end hour and minute, repeat, then the duration
     * little-endian in two bytes.
     */
    public byte[] getSettingLongsitBytes(Longsit longsit) {
        return getWriteBytes((byte) 4,
                new byte[]{(byte) longsit.getMode().ordinal(), longsit.getStartHour(), longsit.getStartMin(),
                        longsit.getEndHour(), longsit.getEndMin(), longsit.getRepeat(), (byte) (longsit.getDuration() & 0xff), (byte) ((longsit.getDuration() >> 8) & 0xff)}, false);
    }

    public byte[] getReadLongsitBytes() {
        return getWriteBytes((byte) 4, null, false, true);
    }


    public byte[] getVibratBytes(int id, int type) {
        byte[] bytes = new byte[1];
        Packparser packparser = new Packparser(bytes);
        // Both id and type are packed into the same single payload byte through
        // Packparser.writeBit8.
        packparser.writeBit8((byte) id, 0, false);
        packparser.writeBit8((byte) type, 1, true);
        return getWriteBytes((byte) 6, bytes, false);
    }

    public byte[] getReadVibratBytes() {
        return getWriteBytes((byte) 6, null, false, true);
    }

    public byte[] getNotremindBytes(NotRemind notRemind) {
        return getWriteBytes((byte) 5,
                new byte[]{(byte) notRemind.getOpened().ordinal(), (byte) notRemind.getStartHour(), (byte) notRemind.getStartMin(), (byte) notRemind.getEndHour(), (byte) notRemind.getEndMin()}, false);
    }

    public byte[] getReadNotremindBytes() {
        return getWriteBytes((byte) 5, null, false, true);
    }

    public byte[] getVibratLevelBytes(int level) {
        return getWriteBytes((byte) 7, new byte[]{(byte) level}, false);
    }

    public byte[] getWristBytes(int arm, int level) {
        byte[] bytes = new byte[1];
        Packparser packparser = new Packparser(bytes);
        packparser.writeBit8((byte) arm, 0, false);
        packparser.writeBit8((byte) level, 1, true);
        return getWriteBytes((byte) 8, bytes, false);
    }

    public byte[] getReadWristBytes() {
        return getWriteBytes((byte) 8, null, false, true);
    }

    public byte[] getResetFactoryBytes(int type) {
        return getWriteBytes((byte) 9, new byte[]{(byte) type}, false);
    }

    public byte[] getHeartRateAlarmBytes(int mode, int num) {
        return getWriteBytes((byte) 10, new byte[]{(byte) mode, (byte) num}, false);
    }

    /**
     * @return 读取 Bytes
     */
    public byte[] getReadHeartRateAlarmBytes() {
        return getWriteBytes((byte) 10, null, false, true);
    }

    public byte[] getHeartRateAllDayBytes(int mode, int interval) {
        // Only the low byte of the interval is sent, so intervals above 255 wrap.
        return getWriteBytes((byte) 11, new byte[]{(byte) mode, (byte) (interval & 0xff)}, false);
    }

    public byte[] getReadHeartRateAllDayBytes() {
        return getWriteBytes((byte) 11, null, false, true);
    }

    /**
     * Payload is the 16-bit value little-endian, a count byte, then one byte per displayed item
     * holding its mode ordinal plus one.
     */
    public ArrayList<byte[]> getDisplayBytes(short value, List<DisplayItem> displayItemList) {
        int num = displayItemList.size();
        int post = 0;
        byte[] bytes = new byte[3 + num];
        bytes[post++] = (byte) (value & 0xff);
        bytes[post++] = (byte) ((value >> 8) & 0xff);//高字节
        // Byte 2 is skipped here and filled after the loop.
        post++;
        for (int i = 0; i < num; i++) {
            if (displayItemList.get(i).isDisplay()) {
                bytes[post++] = (byte) (displayItemList.get(i).getDisplayMode().ordinal() + 1);
            }
        }
        // The count written is the full list size, and the array was sized for every item, so
        // hidden items leave trailing zero bytes: 4 items with 2 shown give 7 bytes ending in two
        // zeros and a count of 4.
        bytes[2] = (byte) num;
        // Routed through getWriteListBytes, which asks for a reply only when the payload has to be
        // split.
        return getWriteListBytes((byte) 12, bytes);
    }

    public byte[] getReadDisplayBytes() {
        return getWriteBytes((byte) 12, null, false, true);
    }

    public byte[] getTimePageBytes(List<TimeStyleItem> list) {
        byte[] value = new byte[2];
        for (int i = 0; i < list.size(); i++) {
            // Each item's mode ordinal is shifted by its list index into the first byte; ordinals
            // 1, 0, 1 give binary 101 = 5. The second byte is sent as zero.
            value[0] |= list.get(i).getMode().ordinal() << i;
        }
        return getWriteBytes((byte) 13, value, false);
    }

    public byte[] getReadTimePageBytes() {
        return getWriteBytes((byte) 13, null, false, true);
    }

    public byte[] getCheckHealthDataBytes(int type, SwithMode swithMode) {
        // Command 45 is also used by getSyncSportResultDataBytes, which sends a one-byte payload
        // instead of two.
        return getWriteBytes((byte) 45, new byte[]{(byte) (type), (byte) swithMode.ordinal()}, false);

    }

    public byte[] getSyncRealdateBytes(int value) {
        return getWriteBytes((byte) 32,
                new byte[]{(byte) value}, false);
    }

    public byte[] getMessagePushSwitchBytes(List<MsgSwith> msgSwithList) {
        // More than 16 entries switch the payload from a 2-byte to a 4-byte mask.
        int byteCount = msgSwithList.size() > 16 ? 4 : 2;
        byte[] data = new byte[byteCount];
        Packparser packparser = new Packparser(data);
        int value = 0;
        for (MsgSwith msgSwith : msgSwithList) {
            if (msgSwith.getMode() == SwithMode.ON) {
                if (msgSwith.getType() == MessageMode.OTHER) {
                    // OTHER always maps to bit 31; the other types use the bit at their ordinal,
                    // so ON entries with ordinals 0 and 3 give 9.
                    value = value | 0x80000000;
                } else {
                    value = value | (1 << msgSwith.getType().ordinal());
                }
            }
        }
        if (byteCount == 4) {
            packparser.writeIntLH(value);
        } else {
            // Only bits 0 to 15 survive the 2-byte form, so the OTHER bit reaches the band only
            // when more than 16 entries are passed.
            packparser.writeShortLH((short) (value & 0xffff));
        }
        DebugLogger.d("MessagePush", "getMessagePushSwitchBytes value=" + value);
        return getWriteBytes((byte) 64, data, false);
    }

    public byte[] getMsgSwitchStateBytes() {
        return getWriteBytes((byte) 64, null, false, true);
    }

    /**
     * Payload is the category byte, the UTF-8 length as two little-endian bytes, then the text.
     */
    public ArrayList<byte[]> getNotifycationBytes(int category, String content) {
        ArrayList<byte[]> list = new ArrayList<>();
        try {
            byte[] contentBytes = content.getBytes("UTF-8");
            int length = contentBytes.length;
            byte[] bytes = new byte[3 + length];
            bytes[0] = (byte) category;
            bytes[1] = (byte) (length & 0xff);
            bytes[2] = (byte) ((length >> 8) & 0xff);
            System.arraycopy(contentBytes, 0, bytes, 3, length);
            // Text of up to 11 UTF-8 bytes fits one frame; anything longer goes out as 20-byte
            // blocks.
            if (bytes.length > 14) {
                return getWriteBytesArray((byte) 65, bytes, false);
            } else {
                list.add(getWriteBytes((byte) 65, bytes, false));
                return list;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // UTF-8 is a charset every Java platform must support, so the empty list here marks the
        // encoding failure path only.
        return list;
    }

    /**
     * Counts GBK bytes so getWriteAlarmInfoSetVibrationBytes can size its buffer with the same
     * encoding it later writes; empty, null or unsupported encoding all count as 0.
     */
    private int getContentWordSize(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        try {
            byte[] contentBytes = content.getBytes("GBK");
            return contentBytes.length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    public byte[] getBindDeviceBytes(boolean sex, String deviceNum, String macAddress, LanguageMode language) {
        // Thirteen bytes: one flag byte, six identity bytes, six MAC bytes.
        byte[] value = new byte[13];
        Packparser packparser = new Packparser(value);
        byte body = 0;
        // Bit 1 is set for English, bit 2 is set when sex is false.
        body |= language == LanguageMode.EN ? 1 << 1 : 0;
        body |= sex == true ? 0 : 1 << 2;

        packparser.writeByte((byte) body);

        try {
            // A numeric device number is written as its low six bytes, least significant first.
            long num = Long.parseLong(deviceNum);
            packparser.writeByte((byte) (num & 0xff));
            packparser.writeByte((byte) ((num >> 8) & 0xff));
            packparser.writeByte((byte) ((num >> 16) & 0xff));
            packparser.writeByte((byte) ((num >> 24) & 0xff));
            packparser.writeByte((byte) ((num >> 32) & 0xff));
            packparser.writeByte((byte) ((num >> 40) & 0xff));
        } catch (Exception e) {
            // When the device number is not a number, the MAC bytes take its six slots, so the MAC
            // then appears twice.
            String[] macs = macAddress.split(":");
            for (int i = 0; i < macs.length; i++) {
                byte b = Integer.valueOf(macs[i], 16).byteValue();
                packparser.writeByte(b);
            }
        }
        String[] macs = macAddress.split(":");
        for (int i = 0; i < macs.length; i++) {
            // Each colon-separated part is read as hexadecimal and narrowed to a byte, so "AB"
            // becomes 171 and is stored as -85.
            byte b = Integer.valueOf(macs[i], 16).byteValue();
            packparser.writeByte(b);
        }
        return getWriteBytes((byte) 96, value, false);
    }

    public byte[] getUnBindDeviceBytes(boolean force) {
        // A forced unbind uses command 98, a normal one 0xA7; both ask the band to reply.
        return getWriteBytes(force ? (byte) 98 : (byte) -89, null, true);
    }

    public byte[] getFindDeviceBytes() {
        // Command 0x80 with a single zero byte as payload.
        return getWriteBytes((byte) -128,
                new byte[1],
                false);
    }

    public byte[] getWriteTakePhotoStateBytes(byte arg) {
        return getWriteBytes((byte) -127,
                new byte[]{arg},
                false);
    }

    public byte[] getWriteBattery(byte battery) {
        // Unlike most writes here, the battery frame requests a reply.
        return getWriteBytes((byte) 41, new byte[]{battery}, true, false);
    }

    public byte[] getWriteResponseBytes(byte cmd, byte state) {
        // Command 0xFF echoes the command being answered and a state byte.
        return getWriteBytes((byte) -1,
                new byte[]{cmd, state},
                false);
    }

    public byte[] getTestCommandBytes(byte cmd, byte[] arg) {
        return getWriteBytes(cmd,
                arg,
                false);
    }

    public byte[] getWriteArrayBytes(byte cmd, byte value[]) {
        return getWriteBytes(cmd, value, false);
    }

    /**
     * Short payloads go out as one frame without a reply request, while split payloads set the
     * reply bit.
     */
    public ArrayList<byte[]> getWriteListBytes(byte cmd, byte value[]) {
        if (value.length <= 14) {
            ArrayList<byte[]> result = new ArrayList<>();
            result.add(getWriteArrayBytes(cmd, value));
            return result;
        } else {
            return getWriteBytesArray(cmd, value, true);
        }
    }

    public byte[] getRequestHeartRateBytes() {
        return getWriteBytes((byte) 42,
                null, false);
    }

    public byte[] getAnswerOrHangupCallBytes(byte state) {
        return getWriteBytes((byte) -125,
                new byte[]{state},
                false);
    }

    /**
     * Each alarm takes seven fixed bytes plus its GBK text; a null or empty list sends a single
     * zero count byte.
     */
    public ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> alarms) {
        byte[] bytes = new byte[1];
        if (alarms != null && alarms.size() > 0) {
            //计算出所有闹铃的内容大小
            int contentWordSize = 0;
            for (Alarm alarm : alarms) {
                contentWordSize = contentWordSize + getContentWordSize(alarm.getContent());
            }
            // The buffer size uses the same GBK lengths that are written below, so the writes fill
            // it exactly.
            bytes = new byte[1 + alarms.size() * 7 + contentWordSize];
            int post = 0;
            bytes[post++] = (byte) alarms.size();
            for (int i = 0; i < alarms.size(); i++) {
                Alarm alarm = alarms.get(i);
                bytes[post++] = (byte) alarm.getType().ordinal();
                bytes[post++] = (byte) alarm.getOpened().ordinal();
                bytes[post++] = (byte) alarm.getHour();
                bytes[post++] = (byte) alarm.getMunite();
                bytes[post++] = (byte) alarm.getRepeat();
                bytes[post++] = (byte) alarm.getVibrationTime();
                String content = alarm.getContent();
                if (TextUtils.isEmpty(content)) {
                    bytes[post++] = 0x00;//字留个数
                } else {
                    try {
                        byte[] contentBytes = content.getBytes("GBK");
                        // The length byte wraps above 255 GBK bytes, though every content byte is
                        // still copied.
                        bytes[post++] = (byte) contentBytes.length;//字留个数
                        for (byte contentByte : contentBytes) {
                            bytes[post++] = contentByte;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Example: two alarms, one with no text and one with 2 GBK bytes, give 1 + 14 + 2 = 17
        // bytes, a 23-byte frame sent as blocks of 20 and 3.
        if (bytes.length > 14) {
            return getWriteBytesArray((byte) 15, bytes, false);
        } else {
            ArrayList<byte[]> arrayList = new ArrayList<>(1);
            arrayList.add(getWriteBytes((byte) 15, bytes, false));
            return arrayList;
        }

    }

    public byte[] getReadAlarmInfoSetVibrationBytes() {
        return getWriteBytes((byte) 15, null, false, true);
    }

    /**
     * Returns null if encoding fails; otherwise always a list of blocks, even when the payload
     * would fit one frame.
     */
    public ArrayList<byte[]> getWriteWeatherBytes(String cityName, int mode, int type, List<WeatherBean> WeatherList) {
        byte[] value;
        int num = WeatherList.size();
        try {
            // Only the first two weather entries are sent.
            if (num > 2) {
                num = 2;
            }
            byte[] cityNameBytes = cityName.getBytes("utf-8");
            int size = cityNameBytes.length;//城市字节数
            int post = 0;
            // Layout: city length byte, UTF-8 city name, entry count, then six bytes per entry; a
            // 5-byte name with 2 entries gives 19 bytes.
            value = new byte[1 + size + 1 + num * 6];
            value[post++] = (byte) size;
            System.arraycopy(cityNameBytes, 0, value, 1, cityNameBytes.length);
            value[1 + size] = (byte) num;

            post += size + 1;
            for (int i = 0; i < num; i++) {
                WeatherBean weatherBean = WeatherList.get(i);
                value[post++] = (byte) ContextUtil.getWeatherIndex(weatherBean.weather);
                // The same type value, little-endian, is repeated in every entry.
                value[post++] = (byte) (type & 0xff);
                value[post++] = (byte) ((type >> 8) & 0xff);//高字节
                value[post++] = (byte) mode;
                // Low and high temperatures are converted through ContextUtil.toInt using the same
                // mode byte sent just before them.
                value[post++] = (byte) ContextUtil.toInt(weatherBean.low, mode);
                value[post++] = (byte) ContextUtil.toInt(weatherBean.high, mode);
            }

            return getWriteBytesArray((byte) 43, value, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] getSportUnitBytes(SportsUnitMode mode) {
        return getWriteBytes((byte) 19, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] readSportUnitBytes() {
        return getWriteBytes((byte) 19, null, false, true);
    }

    public byte[] getGearBoxDataBytes(GearBoxDirectMode mode, int value) {
        // Direction ordinal followed by the value as four little-endian bytes.
        return getWriteBytes((byte) 17,
                new byte[]{(byte) mode.ordinal(), (byte) (value & 0xff), (byte) ((value >> 8) & 0xff)
                        , (byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff)
                }, false);
    }

    public byte[] getGearBoxStatusBytes(GearBoxMode mode) {
        return getWriteBytes((byte) 18, new byte[]{(byte) mode.ordinal()}, false);
    }

    public byte[] getDrinkWaterBytes(SwithMode open) {
        return getWriteBytes((byte) 20, new byte[]{(byte) open.ordinal()}, false);
    }

    public byte[] readDrinkWaterBytes() {
        return getWriteBytes((byte) 20, null, false, true);
    }

    public byte[] getDfuModeBytes(boolean reply) {
        return getWriteBytes((byte) -64, null, reply);
    }

    public byte[] getWriteLanguageBytes(byte value) {
        return getWriteBytes((byte) 22,
                new byte[]{value},
                false,
                false);
    }

    public byte[] getWriteSportsStateBytes(SportsMode sportsMode, SportsState sportsState) {
        byte[] modeStateBytes = new byte[2];
        // Sport modes are numbered from 1 on the wire, states from 0.
        modeStateBytes[0] = (byte) (sportsMode.ordinal() + 1);
        modeStateBytes[1] = (byte) sportsState.ordinal();

        return getWriteBytes((byte) 23,
                modeStateBytes,
                false,
                false);
    }

    public byte[] getReadSportsStateBytes() {
        return getWriteBytes((byte) 23,
                null,
                false,
                true);
    }


    public byte[] getWriteGpsInfoBytes(SwithMode state, int longitude, int lat
            , int kilometre, int getway) {

        return getWriteBytes((byte) 24,
                new byte[]{
                },
                false,
                false);
    }

    /**
     * Shares command 45 with getCheckHealthDataBytes but sends one state byte.
     */
    public byte[] getSyncSportResultDataBytes(int state) {
        return getWriteBytes((byte) 45,
                new byte[]{(byte) state},
                false,
                false);
    }
}
