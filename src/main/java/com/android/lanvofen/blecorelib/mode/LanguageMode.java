package com.android.lanvofen.blecorelib.mode;

/**
 * 多语言设置
 */

public enum LanguageMode {
    /**
     * Display language set on the device.
     */
    CH,//中文简体
    EN,//英文
    TW_HK,//中文繁体
    JP,//日文
    KO,//韩文
    THAI,//泰文
    FR,//法语
    DE,//德语
    RU,//俄语
    AR,//阿拉伯语
    IT,//意大利语
    LATIN,//拉丁语
    EL,//希腊语
    PT,//葡萄牙
    TR,//土耳其
    NL,//荷兰
    CYRL,//西里尔语 斯拉夫语
    IW,//希伯来语
    ES //西班牙语
}
