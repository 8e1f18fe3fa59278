/*
 * Builds outgoing login and data packets for the wristband service and decodes incoming ones. Data
 * items are first grouped by subPacket so that each group's payload stays within MAX_SIZE.
 * makeSubPacket then turns each group into one packet whose header carries the group count and the
 * group's index. Every data packet is stamped with the time, user id and a 10-byte BCD form of the
 * band serial from getBraceletSN. Incoming packets yield at most one message, and only for the
 * offline-message flag.
 */
package com.lanvano.health.android3.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.database.ProtocolModelItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WristbandProtocol extends Protocols {
    private static final String TAG = "EnergycarsProtocols";
    /**
     * 每条数据包的最大字节长度
     */
    private static final int MAX_SIZE = 1000;
    static final short FLAG_OFFLINE = (short) 0xCC01;//离线消息: -13311
    static final short FLAG_CHAT = 0x1001;//聊天消息: 4097

    /**
     * Holds the groups from the latest makeSubPacket call that got past its checks; it is public
     * so other code can read which items went into each indexed packet.
     */
    public HashMap<Short, _SubPacket> mapLists;

    public WristbandProtocol(Context context) {
        super(context);
    }

    @Override
    public byte[] makeLoginPacket() {

        //得到协议包内容
        byte[] des = getVersionDesBytes();

        SendPacketOper send = new SendPacketOper(10 + des.length);

        send.write(Calendar.getInstance());

        send.write(Increaser.increase_login());

        send.write((short) des.length);
        send.write(des);

        byte[] data = send.getData();

        //得到协议包头
        return createPacket(createHeader((short) 0x1100, (short) data.length, getDeviceIdentfy()), data);
    }

    private byte[] getVersionDesBytes() {
        String packageName = mContext.getPackageName();
        String version;
        try {
            // The app's own version name is sent; "unknow" is used if the package info lookup
            // fails.
            version = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknow";
            e.printStackTrace();
        }
        byte[] des = null;
        try {
            des = version.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An unsupported GBK charset leaves des null, so an empty array is sent and the length
        // field becomes 0.
        if (des == null)
            des = new byte[0];
        return des;
    }

    public List<byte[]> makeDataPackets(List<ProtocolModelItem> list) {
        // Returns null for a null or empty list; otherwise it groups the items and builds one
        // packet per group, which can itself return null.
        return list != null && !list.isEmpty() ? makeSubPacket(subPacket(list)) : null;
    }

    /**
     * Greedy grouping in list order: each item costs 2 bytes of code plus its data, and each group
     * has 20 bytes of fixed fields. Items are added until the next one would push the total past
     * MAX_SIZE. A single item is never split, so one very large item can make a group over the
     * limit.
     */
    private HashMap<Short, _SubPacket> subPacket(List<ProtocolModelItem> itemList) {
        HashMap<Short, _SubPacket> map = new HashMap<Short, _SubPacket>();
        List<ProtocolModelItem> subItemList = new ArrayList<ProtocolModelItem>();
        int len = 0;// 数据码使用的长度
        int subLen = 0;// items数据使用的长度
        short index = 0;
        for (ProtocolModelItem temp : itemList) {
            len += 2;// 数据码
            int dataLen = temp.getData().length;
            subLen += dataLen;

            // Example with 300-byte items: after three items the total is 6+900+20=926; the fourth
            // makes 8+1200+20=1228, so a group of three (length 926) is closed and the fourth
            // starts a new group with len=2, subLen=300.
            if (subLen + len + 6 + 4 + 10 > MAX_SIZE) {
                _SubPacket sp = new _SubPacket();
                // The length leaves out the current item, which did not fit and moves on to the
                // next group.
                sp.length = len - 2 + (subLen - dataLen) + 6 + 4 + 10;
                sp.lists.addAll(subItemList);
                map.put(index, sp);
                subItemList.clear();
                index++;
                len = 2;
                subLen = dataLen;
            }
            subItemList.add(temp);
        }
        if (!subItemList.isEmpty()) {
            _SubPacket sp = new _SubPacket();
            sp.length = len + subLen + 6 + 4 + 10;
            sp.lists.addAll(subItemList);
            map.put(index, sp);
            subItemList.clear();
        }
        return map;
    }

    private List<byte[]> makeSubPacket(HashMap<Short, _SubPacket> map) {
        // No packets without a serial, since each packet carries it.
        if (map == null || map.isEmpty() || TextUtils.isEmpty(getBraceletSN())) {
            return null;
        }
        String latestMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // getBraceletSN falls back to the MAC when no serial is stored for it, so equality here
        // means no real serial is known and nothing is sent.
        if (latestMac.equals(getBraceletSN())) {
            return null;
        }

        List<byte[]> list = null;
        this.mapLists = map;
        list = new ArrayList<byte[]>();
        // Each packet header carries the total group count and this group's index, so the receiver
        // can tell which part of the series it got.
        short count = (short) map.size();
        Set<Map.Entry<Short, _SubPacket>> entry = map.entrySet();
        for (Map.Entry<Short, _SubPacket> en : entry) {
            short index = en.getKey();
            _SubPacket sp = en.getValue();
            int length = sp.length;
            List<ProtocolModelItem> subItem = sp.lists;
            SendPacketOper send = new SendPacketOper(length);

            send.write(Calendar.getInstance());
            int userid = 0;
            try {
                // A missing or non-numeric user id is written as 0.
                userid = Integer.parseInt(UserBean.getInstance().userid);
            } catch (Exception e) {
            }
            send.write(userid);
            send.write(BCDUtil.str2Bcd(getBraceletSN(), 10));

            for (ProtocolModelItem temp : subItem) {
                Integer i = temp.getCode();
                // Codes without a ModelCode entry are written as -1.
                send.write(ModelCode.getInstance(i).shortValue());
                send.write(temp.getData());
            }

            byte[] data = send.getData();
            byte[] buffs = createPacket(createHeader((short) 0x1102, (short) data.length, count, index, getDeviceIdentfy()), data);
            list.add(buffs);
        }
        return list;
    }

    /**
     * Returns the serial stored for the last connected MAC, or the MAC itself if there is none, or
     * "" if no MAC is stored.
     */
    public static String getBraceletSN() {
        String blueToothMac = Settings.bracelet().getString("key_latst_connected_mac", "");
        String braceletSN = UserBean.getInstance().getBandDeviceSN(blueToothMac);
        DebugLogger.d(TAG, "sn=" + braceletSN);
        if (!TextUtils.isEmpty(braceletSN)) {
            return braceletSN;
        }
        return blueToothMac;
    }

    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] data) {
        List<ReciveMsg> msgs = new ArrayList<ReciveMsg>();
        short flag;

        RecPacketOper rec = new RecPacketOper(data, data.length);

        //----------------------DATA--------------------------
        byte[] packid = new byte[6];
        // The first 6 bytes are read and not used; the flag and a UTF-8 string follow.
        rec.readPacket(packid, 6);

        flag = rec.readShort();

        StringBuffer sbf = new StringBuffer();
        rec.readSpecialStrW_utf8(sbf);
        String content = sbf.toString();
        DebugLogger.d(TAG, "--content-->" + content);

        DebugLogger.i(TAG, "flag:" + flag);
        // The content is read for every flag, but only FLAG_OFFLINE turns it into a message; -1
        // and any other flag, FLAG_CHAT included, return an empty list.
        switch (flag) {
            case -1:// 标记阅读完整packet
                DebugLogger.d(TAG, "read data complete,dataSize is:" + msgs.size());
                break;
            case FLAG_OFFLINE:
                OfflineMsg offlineMsg = new OfflineMsg();
                offlineMsg.content = content;
                msgs.add(offlineMsg);
                break;
            default:
                DebugLogger.d(TAG, "unknow!!!");
                break;
        }

        return msgs;
    }

    /**
     * length is the full payload size of the group, used to size its SendPacketOper; lists holds
     * the group's items in order.
     */
    public class _SubPacket {
        public int length;
        public List<ProtocolModelItem> lists = new ArrayList<ProtocolModelItem>();
    }

}
