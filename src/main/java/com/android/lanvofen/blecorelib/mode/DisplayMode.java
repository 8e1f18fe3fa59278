package com.android.lanvofen.blecorelib.mode;

/**
 * 照片,音乐的控制不是手环的控制模式，而是为了区分音乐和照片所在查找的页面。
 */
public enum DisplayMode {
    /**
     * Page on the device; PHOTO and MUSIC mark pages, not control modes.
     */
    STEP,//运动页面可点击进入步数，里程
    DISTANCE,//距离、步数同上
    CALORIE,//消耗
    HEARTRATE,//测量页面，心率
    BLOODPRESSURE,//血压
    BLOODOXYGEN,//血氧
    SLEEP,//睡眠详情页
    FINDPHONE,//找手机页
    STOPWATCH,//秒表及最后几次日志
    POWER,//电量
    MESSAGE,//消息提醒及最后三次日志
    SPORT,//运动方式开始页面及日志
    SETTING,//设置页面
    PHOTO,//拍照页面
     MUSIC,//音乐页
    WEATHER // 天气详情页及最近三次日志
}
