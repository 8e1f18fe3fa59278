package com.android.lanvofen.blecorelib.mode;

/**
 * 运动方式
 */
public enum SportsMode {
    /**
     * Sport type to start or report on the device.
     */
    WALK,//慢走
    RUNNING,//慢跑
    RIDING,//骑行
    MOUNTAINEERING,//登山
    TENNIS,//网球
    DANCING,//跳舞
    SKIPPING_ROPE,//跳绳
    TREADMILL,//跑步机
    BASKETBALL,//篮球
    BADMINTON,//羽毛球
    FITNESS,//健身
    SPINNING_BIKE,//动感单车
    FOOTBALL,//足球
    YOGA,//瑜伽
    TABLE_TENNIS_BALL,//乒乓球
}
