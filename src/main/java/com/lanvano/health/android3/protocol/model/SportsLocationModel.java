/*
 * Serializes one record of a sport session under command code 0x6B. The record in data is one of
 * three kinds defined here: a progress point with position and sensor readings, a final result
 * summary, or a stop marker. getData writes the sport type byte, then a kind byte of 1, 2 or 3,
 * then that kind's fields, and sizes the buffer from the record's getLengh.
 */
package com.lanvano.health.android3.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;

/**
 * 同步运动路径点
 */

public class SportsLocationModel extends ProtocolModel {

    /**
     * Set to 1 by the constructor and written as the first byte of every record.
     */
    public byte sportsType;

    /**
     * Only a ProcessData, ResultData or StopData gets a kind byte and fields written after the
     * sport type.
     */
    public SportsModel.Sports data;

    public SportsLocationModel() {
        setCode(0x6B);
        sportsType = 1; // 缺省为室外跑步
    }

    @Override
    public byte[] getData() {
        // The extra 2 bytes hold the sport type and kind bytes; data must be set, since its length
        // is read here.
        SendPacketOper so = new SendPacketOper(2 + data.getLengh());
        so.write(sportsType);

        // A record of any other Sports type gets only the sport type byte.
        if (data instanceof ProcessData) {
            so.write((byte)1);
            so.write(((ProcessData)data).calendar);
            so.write(((ProcessData)data).speed);
            so.write(((ProcessData)data).heartRate);

            // Coordinates are scaled by 10^8 and truncated toward zero, so a longitude of 116.5
            // becomes 11650000000, which needs a long.
            long longitude = (long)(((ProcessData)data).lon * 1E8);
            long latitude = (long)(((ProcessData)data).lat * 1E8);

            so.write(longitude);
            so.write(latitude);
            so.write(((ProcessData)data).altitude);
            so.write(((ProcessData)data).stride);
            so.write(((ProcessData)data).stepFrequency);
            so.write(((ProcessData)data).locationType);
            so.write(((ProcessData)data).gpsAltitude);
            so.write(((ProcessData)data).gpsPrecision);
            so.write(((ProcessData)data).gpsDirect);
            so.write(((ProcessData)data).gpsSpeed);
            so.write(((ProcessData)data).count);
        } else if (data instanceof ResultData) {
            // Result fields follow kind byte 2 in the same order as their declarations.
            so.write((byte)2);
            so.write(((ResultData)data).distance);
            so.write(((ResultData)data).duration);
            so.write(((ResultData)data).sportsDuration);
            so.write(((ResultData)data).calorie);
            so.write(((ResultData)data).totalStep);
            so.write(((ResultData)data).startTime);
            so.write(((ResultData)data).endTime);
            so.write(((ResultData)data).upDistance);
            so.write(((ResultData)data).downDistance);
            so.write(((ResultData)data).avgStride);
            so.write(((ResultData)data).avgStepFrequency);
            so.write(((ResultData)data).avgSpeed);
            so.write(((ResultData)data).maxSpeed);
            so.write(((ResultData)data).avgHeartRate);
            so.write(((ResultData)data).maxHeartRate);
            so.write(((ResultData)data).maxAltitude);
            so.write(((ResultData)data).minAltitude);
            so.write(((ResultData)data).avgAltitude);
            so.write(((ResultData)data).avgPace);
            so.write(((ResultData)data).circleCount);
        } else if (data instanceof StopData) {
            // The stop time is the private calendar, which holds the moment the StopData was
            // created.
            so.write((byte)3);
            so.write(((StopData)data).calendar);
        }

        return so.getData();
    }

    /**
     * Progress point written after kind byte 1 with fields in declaration order; its private
     * calendar holds the moment the object was created and is the time sent.
     */
    public static class ProcessData implements SportsModel.Sports {
        @Override
        public int getLengh() {
            // Field widths in write order: 6 for the time, 2 each for speed and heart rate, 8 each
            // for the scaled coordinates, 4 for altitude, then the shorter readings, for 44 in
            // total.
            return 6 + 2 + 2 + 8 + 8 + 4 + 2 + 2 + 1 + 2 + 2 + 2 + 2 + 1;
        }

        /** 运动数据同步 */
        private Calendar calendar = Calendar.getInstance();

        /** 速度 */
        public short speed;

        /** 心率 */
        public short heartRate;

        /** 经度 */
        public double lon;

        /** 维度 */
        public double lat;

        /** 海拔 */
        public int altitude;

        /** 步幅 */
        public short stride;

        /** 步频 */
        public short stepFrequency;

        /** 定位类型 */
        public byte locationType;

        /** 物理海拔 */
        public short gpsAltitude;

        /** 定位精度 */
        public short gpsPrecision;

        /** 设备方向 */
        public short gpsDirect;

        /** GPS速度  */
        public short gpsSpeed;

        /**
         * Written last, as one byte.
         */
        public byte count;
    }

    /**
     * Final summary of the session; the two Calendar fields must be set before getData writes
     * them.
     */
    public static class ResultData implements SportsModel.Sports {
        @Override
        public int getLengh() {
            // Reserves 4 * 18 = 72 bytes for the summary.
            return 4 * 18;
        }

        /** 总里程 */
        public int distance;

        public int duration;
        /** 运动时长 */
        public int sportsDuration;

        /** 卡路里 */
        public int calorie;

        /** 总步数 */
        public int totalStep;

        /** 开始日期 */
        public Calendar startTime;

        /** 结束时间 */
        public Calendar endTime;

        /** 爬升里程 */
        public int upDistance;

        /** 下降里程 */
        public int downDistance;

        /** 平均步幅 */
        public short avgStride;

        /** 平均步频 */
        public short avgStepFrequency;

        /** 平均速度 */
        public int avgSpeed;

        /** 最大速度 */
        public int maxSpeed;

        /** 平均心率 */
        public short avgHeartRate;

        /** 最大心率 */
        public short maxHeartRate;

        /** 最大海拔 */
        public int maxAltitude;

        /** 最小海拔 */
        public int minAltitude;

        /** 平均海拔 */
        public int avgAltitude;

        /** 配速 */
        public short avgPace;

        /** 运动圈数 */
        public short circleCount;
    }

    /**
     * Stop marker, with no fields besides the creation time.
     */
    public static class StopData implements SportsModel.Sports {
        @Override
        public int getLengh() {
            // 6 bytes, the size counted for one written time throughout these models.
            return 6;
        }
        /**
         * 停止运动
         */
        private Calendar calendar = Calendar.getInstance();
    }
}
