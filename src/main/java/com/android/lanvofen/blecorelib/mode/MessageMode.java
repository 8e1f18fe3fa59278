/*
 * Kinds of message notifications: calls, SMS, chat and social apps, plus OTHER.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * 提醒消息类型
 */
public enum MessageMode {
    CALL,
    SMSS,
    QQ,
    WETCHAT,
    FACEBOOK,
    TWITTER,
    WHATSAPP,
    INSTAGRAM,
    LINKEDIN,
    MESSENGER,
    SKYPE,
    LINE,
    ALIPAY,
    TAOBAO,
    FERACE,
    KAKAOTALK,
    SNAPCHAT,
    GMAIL,
    OTHER
}
