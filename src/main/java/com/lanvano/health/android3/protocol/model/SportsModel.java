/*
 * Serializes a training session summary under command code 0x67: a fixed header of session totals,
 * an entry count, then each entry in sportsList. An entry is a seven-minute group with its own
 * action items, a single exercise, or a run. Each entry type reports its byte size through
 * getLengh so the buffer can be sized before anything is written. Entry times are held as text and
 * parsed with a pattern that includes seconds at write time.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportsModel extends ProtocolModel {

    /**
     * Returns the number of bytes getData writes for the entry, so summing it over the list sizes
     * the buffer.
     */
    public interface Sports {
        public int getLengh();
    }

    //训练模式，1,训练
    public byte sportsType;
    public byte totalCount;
    public byte precernt; //进度
    public int totalDuration; //训练总时长（秒）
    public int calories; //训练总卡路里
    public byte sportsLevel;  // 锻炼成绩水平(1,2,3,4,5)

    /**
     * Entries are written in list order; an entry of another Sports type adds its length and is
     * counted but writes nothing.
     */
    public ArrayList<Sports> sportsList = new ArrayList<Sports>();

    public SportsModel() {
        setCode(0x67);
    }

    @Override
    public byte[] getData() {
        int len = 0;
        int count = 0;
        // One pass totals the entry sizes and counts the entries to send; an empty seven-minute
        // group adds 0 to both.
        for (int i = 0; i < sportsList.size(); i++) {
            len += sportsList.get(i).getLengh();
            if (!(sportsList.get(i) instanceof SevenMinSports)
                    || ((SevenMinSports) sportsList.get(i)).sportItems.size() != 0) {
                count++;
            }
        }
        //总数据长度
        SendPacketOper so = new SendPacketOper(len + 1 + 12);

        // Entry time texts must match this pattern: four-digit year, month, day, then 24-hour time
        // with seconds; a mismatch throws ParseException.
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            so.write(sportsType);
            so.write(totalCount);
            so.write(precernt);
            so.write(totalDuration);
            so.write(calories);
            so.write(sportsLevel);
            // This counts every list entry except SevenMinSports entries with no items, which
            // are skipped below.
            so.write((byte) count);

            // One calendar is reused for every time, and each value is written before the next
            // setTime overwrites it.
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < sportsList.size(); i++) {
                Sports sports = sportsList.get(i);
                if (sports instanceof SevenMinSports) {
                    int size = ((SevenMinSports) sports).sportItems.size();
                    // Skipping empty groups here keeps the output consistent with the count and
                    // length, which left them out as well.
                    if (size == 0) {
                        continue;
                    }

                    so.write(((SevenMinSports) sports).groupIndex);
                    calendar.setTime(sdf.parse(((SevenMinSports) sports).sportsStartTime));
                    so.write(calendar);

                    calendar.setTime(sdf.parse(((SevenMinSports) sports).sportsEndTime));
                    so.write(calendar);

                    so.write(((SevenMinSports)sports).groupPercent);
                    // The item count is cast to a byte, so 128 or more items wrap to a negative
                    // count while the loop still writes all of them.
                    so.write((byte)((SevenMinSports)sports).sportItems.size());
                    // Each item writes 1 + 4 + 1 + 2 + 2 + 2 + 4 = 16 bytes, the per-item term in
                    // getLengh.
                    for (int j = 0 ; j < size ; j++) {
                        SevenMinSportItem item = ((SevenMinSports) sports).sportItems.get(j);
                        so.write(item.actionType);
                        so.write(item.sportsTime);
                        so.write(item.precernt);
                        so.write(item.count);
                        so.write(item.finishCount);
                        so.write(item.tagetCount);
                        so.write(item.calories);
                    }
                } else if (sports instanceof SingerSports) {
                    calendar.setTime(sdf.parse(((SingerSports) sports).sportsStartTime));
                    so.write(calendar);

                    calendar.setTime(sdf.parse(((SingerSports) sports).sportsEndTime));
                    so.write(calendar);

                    so.write(((SingerSports) sports).actionType);    //运动类型
                    so.write(((SingerSports) sports).sportsTime);    //运动时长
                    so.write(((SingerSports) sports).finishCount);   //深蹲次/俯卧撑
                    so.write(((SingerSports) sports).calories);      //卡路里
                } else if (sports instanceof RunningSports) {
                    calendar.setTime(sdf.parse(((RunningSports) sports).sportsStartTime));
                    so.write(calendar);

                    calendar.setTime(sdf.parse(((RunningSports) sports).sportsEndTime));
                    so.write(calendar);

                    so.write(((RunningSports) sports).actionType);  //运动类型
                    so.write(((RunningSports) sports).sportsTime);  //运动时间
                    so.write(((RunningSports) sports).stepRate);    //平均步频
                    so.write(((RunningSports) sports).steps);       //步数
                    so.write(((RunningSports) sports).calories);    //卡路里
                    so.write(((RunningSports) sports).avgHeartrate);//平均心率
                    so.write(((RunningSports) sports).maxHeartrate);//最大心率
                    so.write(((RunningSports) sports).minHeartrate);//最小心率
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return so.getData();
    }

    /**
     * A group of timed actions; a group with no items is left out of the size, the count and the
     * output.
     */
    public static class SevenMinSports implements Sports {

        @Override
        public int getLengh() {
            int size = sportItems.size();
            if (size == 0) {
                return 0;
            }

            // Items take 16 bytes each and the group head takes 1 + 6 + 6 + 1 + 1 = 15, so three
            // items need 3 * 16 + 15 = 63.
            return size * (1 + 4 + 1 + 2 + 2 + 2 + 4) + 1 + 6 + 6 + 1 + 1;
        }

        /** 训练组索引 ，1表示第一组*/
        public byte groupIndex;

        /** 训练开始时间*/
        public String sportsStartTime;

        /** 训练结束时间 */
        public  String sportsEndTime;

        /** 单组的进度*/
        public byte groupPercent;

        public ArrayList<SevenMinSportItem> sportItems = new ArrayList<SevenMinSportItem>();
    }

    /**
     * One action in a group, written in declaration order.
     */
    public static class SevenMinSportItem {
        /** 动作类型（1：仰卧起坐，2：俯卧撑，3：波比跳，4：雪花跳，5：蹬车跳，6：登山跳，7：提膝跳）*/
        public byte actionType;

        /** 每个动作花费的时间 。默认0*/
        public int sportsTime;

        /** 进度(完成次数/定义次数) 。默认0*/
        public byte precernt;

        /** 完成次数。默认0*/
        public short count;

        /** 完成总数。默认0*/
        public short finishCount;

        /** 目标总数。默认0*/
        public short tagetCount;

        /** 卡路里。默认0*/
        public int calories;
    }

    public static class SingerSports implements Sports {

        @Override
        public int getLengh() {
            // 23 bytes: two 6-byte times, the action byte, two 4-byte ints and a 2-byte count.
            return 6 + 6 + 1 + 4 + 4 + 2;
        }

        /** 训练开始时间*/
        public String sportsStartTime;

        /** 训练结束时间*/
        public String sportsEndTime;

        /** 运动类型（深蹲0X30/俯卧撑0x31）*/
        public byte actionType;

        /** 运动时间（秒）*/
        public int sportsTime;

        /** 深蹲次/俯卧撑*/
        public short finishCount;

        /** 卡路里*/
        public int calories;
    }

    public static class RunningSports implements Sports {

        @Override
        public int getLengh() {
            // 29 bytes: two 6-byte times, the action byte, the 4-byte duration, the step rate
            // byte, two 4-byte ints, and 3 single bytes for the average, maximum and minimum heart
            // rates.
            return 6 + 6 + 1 + 4 + 1 + 4 + 4 + 3;
        }

        /** 训练开始时间*/
        public String sportsStartTime;

        /** 训练结束时间*/
        public String sportsEndTime;

        /** 运动类型  0x5A —> 跑步*/
        public byte actionType;

        /** 时长 s*/
        public int sportsTime;

        /** 平均步频 step/mim*/
        public byte stepRate;

        /** 步数*/
        public int steps;

        /** 卡路里*/
        public int calories;

        /** 平均心率*/
        public byte avgHeartrate;

        /** 最大心率*/
        public byte maxHeartrate;

        /** 最小心率*/
        public byte minHeartrate;
    }
}
