/*
 * Builds outgoing frames for the business server. HeadInfo packs the command id, an attribute word
 * with body length, encryption and subpacket bits, the device identity, and a serial number from
 * Increaser. createPacket writes that header and the body, appends a checksum, escapes the result
 * and wraps it in 0x7E flags. The make methods each assemble a small body, compress it with
 * ZLibUtils where there is one, and pass it through createHeader and createPacket. The device
 * serial from LoginDataSource serves as the identity.
 */
package com.lanvofen.commcenter.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.databuffer.ByteUtil;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.BCDUtil;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ZLibUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Protocol implements ProtocolInterface {
    private static final String TAG = "Protocol";

    // 标识位
    public static final byte FLAG = 0x7E;

    // CID定义
    // 终端通用应答
    public static final short CID_RESPONE_TO_SEREVER = 0x0001;
    // 平台通用应答
    public static final short CID_RESPONE_SERVER_TO_CLIENT = (short) 0x8001;
    // 直连指令数据透传
    public static final short CID_DATA = 0x1102;
    // 平台下行指令透传
    public static final short CID_DATA_SERVER_TO_CLIENT = (short) 0x9101;
    // 登录业务
    public static final short CID_LOGIN = 0x1100;
    // 注销业务
    public static final short CID_LOGOUT = 0x1003;
    // 空闲心跳
    public static final short CID_HEARTBEAT = 0x0002;

    // 加密方式
    public enum Encryption {
        RSA,
        NONE
    }

    // 分包选项描述
    public static class SubcontractOption {

        // 消息总包数
        public short subCount;
        // 包序号
        public short subNum;
        // 包长度
        public short subLength;

        public SubcontractOption(short subCount, short subNum, short subLength) {
            super();
            this.subCount = subCount;
            this.subNum = subNum;
            this.subLength = subLength;
        }
    }

    // Head数据
    public static class HeadInfo {
        // 最小长度
        public static final int MIN_HEADINFO_LENGTH = 16;
        // 最大长度
        public static final int MAX_HEADINFO_LENGTH = 20;
        // CID
        public short cid;
        // 属性
        public short attribute;
        // 用户号码
        public String identity;
        // 流水号
        public short serialNumber;
        // 分帧选项
        public int option = -1;

        /**
         * Set by the constructor from the subcontract count, or by needSub() from a parsed
         * attribute. It decides whether the 4-byte option field is present.
         */
        private boolean needSub = false;

        public int getHeadLength() {
            return getHeadLength(needSub);
        }

        // item:长度域（0-9）、加密标识位（10-12）、分包标识位(13)、保留位(14-15)
        private short handleAttribute(Encryption encryption, short length, boolean needSub) {
            String str = this.needSub ? "001" : "000";
            int enc = encryption == Encryption.RSA ? 1 : 0;
            str += ByteUtils.getBitArr(enc, 0, 2)// 加密标识位
                    + ByteUtils.getBitArr(length, 0, 9);// 长度域
            return Short.parseShort(str, 2);
        }

        public HeadInfo() {
        }

        public HeadInfo(short cid, Encryption encryption, SubcontractOption option, String identity) {
            super();
            // needSub must be set before handleAttribute runs, because that method reads the
            // field. A count of 1 gives a 16-byte header with no option.
            needSub = option.subCount > 1;
            this.cid = cid;
            this.attribute = handleAttribute(encryption, option.subLength, this.needSub);
            this.identity = identity;
            // Each header consumes a new serial number, so building a header advances the shared
            // counter even if the frame is never sent.
            this.serialNumber = Increaser.increase();
            if (needSub) {
                // The option int holds the two bytes of subCount followed by the two bytes of
                // subNum.
                byte[] tmp = new byte[4];
                byte[] count = ByteUtils.shortToByte(option.subCount);
                tmp[0] = count[0];
                tmp[1] = count[1];
                byte[] num = ByteUtils.shortToByte(option.subNum);
                tmp[2] = num[0];
                tmp[3] = num[1];
                this.option = ByteUtils.bytesToInt(tmp);
            }
        }

        /**
         * The 4-byte gap between the two lengths is the option int, written only for subpackaged
         * frames.
         */
        public int getHeadLength(boolean needSub) {
            return needSub ? MAX_HEADINFO_LENGTH : MIN_HEADINFO_LENGTH;
        }

        public Encryption getEncryption() {
            // Bits 10 to 12 of the attribute hold the encryption; only the value 1 maps to RSA.
            short enc = (short) ByteUtil.readByte(this.attribute, 10, 12);
            return enc == 1 ? Encryption.RSA : Encryption.NONE;
        }

        public int getBodySize() {
            short size = (short) ByteUtil.readByte(this.attribute, 0, 9);
            return size;
        }

        public boolean needSub() {
            // Also refreshes the cached needSub from bit 13, so getHeadLength() agrees with a
            // parsed attribute once this has been called.
            needSub = ByteUtil.readByte(this.attribute, 13, 13) == 1;
            return needSub;
        }
    }

    // 操作对象
    protected Context mContext;

    // 构造方法
    public Protocol(Context context) {
        this.mContext = context;
    }

    /**
     * 创建协议头
     *
     * @param cid
     * @param identity
     * @return
     */
    protected HeadInfo createHeader(short cid, String identity) {
        return createHeader(cid, (short) 0, identity);

    }

    /**
     * 创建协议头，根据内容长度选择分包
     *
     * @param cid
     * @param bodyLength
     * @param identity
     * @return
     */
    protected HeadInfo createHeader(short cid, short bodyLength,
                                    String identity) {
        // Defaults to a single packet (count 1, number 1), so no option field is written.
        return createHeader(cid, bodyLength, (short) 1, (short) 1, identity);

    }

    /**
     * 根据参数创建协议头
     *
     * @param cid
     * @param bodyLength
     * @param subCount
     * @param subNum
     * @param identity
     * @return
     */
    protected HeadInfo createHeader(short cid, short bodyLength, short subCount,
                                    short subNum, String identity) {
        // Headers built here are always marked unencrypted.
        return new HeadInfo(cid, Encryption.NONE, new SubcontractOption(
                subCount, subNum, bodyLength), identity);
    }

    /**
     * 根据HeadInfo创建消息
     *
     * @param info 消息头信息
     * @return 消息体
     */
    protected byte[] createPacket(HeadInfo info) {
        return createPacket(info, null);
    }

    /**
     * 根据HeadInfo、消息体创建消息
     *
     * @param info 消息头信息
     * @param data 消息体数据
     * @return 消息体
     */
    protected byte[] createPacket(HeadInfo info, byte[] data) {
        // 消息体长度
        int length = data != null ? data.length : 0;
        // 组合
        SendPacketOper packet = new SendPacketOper(info.getHeadLength(info.needSub) + length);
        // CID
        packet.write(info.cid);
        // 属性字段
        packet.write(info.attribute);
        // 用户号码
        byte[] identityBytes = BCDUtil.str2Bcd(info.identity, 10);
        Log.e(TAG, "sourceidentityStr:" + info.identity);
        Log.e(TAG, "identityBytes:" + bytesToHexString(identityBytes));
        Log.e(TAG, "identityStr:" + BCDUtil.bcd2Str(identityBytes));
        packet.write(identityBytes);
        // 流水号
        packet.write(info.serialNumber);
        // option field
        if (info.option != -1) {
            packet.write(info.option);
        }
        // 信息体数据
        if (length > 0) {
            packet.write(data);
        }

        // 计算校验位（不包括标识位）
        byte[] source = packet.getData();
        // The checksum covers everything between the flags and is appended before escaping, so the
        // checksum byte is escaped along with the data.
        byte verifySum = ByteUtils.genCode(source);
        int sourceLen = source.length;
        byte[] source2 = new byte[sourceLen + 1];
        System.arraycopy(source, 0, source2, 0, source.length);
        source2[source2.length - 1] = verifySum;

        // 转义
        byte[] escaped = ByteUtils.escape(source2);

        // The flags are added after escaping so they are not escaped themselves. The frame is the
        // escaped length plus 2.
        byte[] dataAll = new byte[escaped.length + 2];
        dataAll[0] = FLAG;
        // data
        System.arraycopy(escaped, 0, dataAll, 1, dataAll.length - 2);
        dataAll[dataAll.length - 1] = FLAG;

        return dataAll;
    }

    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] data) {
        return null;
    }

    @Override
    public byte[] makeLoginPacket() {
        // Before compression the body is the timestamp written by SendPacketOper, the login serial
        // from increase_login, and a zero byte. The header's length field gets the compressed
        // size.
        SendPacketOper packet = new SendPacketOper(8 + 1);
        packet.write(Calendar.getInstance());
        packet.write(Increaser.increase_login());
        packet.write((byte) 0);
        byte[] data = ZLibUtils.compress(packet.getData());
        return createPacket(createHeader(CID_LOGIN, (short) data.length, getDeviceIdentfy()), data);
    }

    @Override
    public byte[] makeLogoutPacket() {
        SendPacketOper packet = new SendPacketOper(8);
        packet.write(Calendar.getInstance());
        // Uses the login counter without advancing it.
        packet.write(Increaser.getLastLoginIncrease());
        byte[] data = ZLibUtils.compress(packet.getData());
        return createPacket(createHeader(CID_LOGOUT, (short) data.length, getDeviceIdentfy()), data);
    }

    @Override
    public byte[] makeHeartbeatPacket() {
        return createPacket(createHeader(CID_HEARTBEAT, getDeviceIdentfy()));
    }

    @Override
    public byte[] makeResponsePacket(short arg0, short arg1, byte arg2) {
        // The body is the serial number, the answered command id and the result byte: 2+2+1 = 5
        // bytes before compression.
        SendPacketOper packet = new SendPacketOper(5);
        packet.write(arg0);
        packet.write(arg1);
        packet.write(arg2);
        byte[] data = ZLibUtils.compress(packet.getData());
        return createPacket(createHeader(CID_RESPONE_TO_SEREVER, (short) data.length, getDeviceIdentfy()), data);
    }

    @Override
    public List<byte[]> makeDataPacket(List<ProtocolModel> arg0) {
        List<byte[]> list = new ArrayList<byte[]>();
        list.add(new byte[]{0, 1, 2, 3});
        return list;
    }

    /**
     * 获取设备标识
     *
     * @return
     */
    protected String getDeviceIdentfy() {
        // Falls back to "unknow" when no device is loaded or its sn is empty.
        Device device = LoginDataSource.getInstance().getDevice();
        String sn = "unknow";
        if (device == null) {
            return sn;
        }
        return TextUtils.isEmpty(device.sn) ? sn : device.sn;
    }

    // 字节数组转十六进制字符串
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
