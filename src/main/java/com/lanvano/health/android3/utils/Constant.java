/*
 * Holds the shared constants that different parts of the app must agree on. These are broadcast
 * action names, intent-extra and stored-value keys, status codes for the app and dial install
 * flows, permission request codes, notification ids and numeric type flags. Nothing is computed,
 * and each value matters only because the code on both sides compares it exactly.
 */
package com.lanvano.health.android3.utils;

public class Constant {
    //是否自动登录
    public static final String KEY_AUTO_LOGIN = "auto_login";
    //蓝牙地址
    public static final String KEY_BLE_ADDRESS = "ble_address";
    //恶意软件应用
    public static final String KEY_DISALLOW_FERACE = "disallow.ferace";
    //应用数据对象key
    public static final String KEY_APP_DATA = "_data";
    //应用命令
    public static final String KEY_APP_COMMAND = "_command";
    //应用状态key
    public static final String KEY_APP_STATUS = "_status";
    //应用包名key
    public static final String KEY_APP_PACKNAME = "_apppackname";
    //开始安装
    public static final String STATUS_INSTALLDINGS = "3";
    //安装失败
    public static final String STATUS_INSTALLFAIL = "4";
    //开始下载
    public static final String STATUS_DOWLAODING = "1";
    //下载失败
    public static final String STATUS_DOWLOADFAIL = "2";
    //开始卸载
    public static final String STATUS_UNINSTALLDINGS = "6";
    //卸载失败
    public static final String STATUS_UNINSTALLFAIL = "8";
    //卸载成功
    public static final String STATUS_UNINSTALLSUCCES = "7";
    //卸载
    public static final String STATUS_UNINSTALL = "5";
    //未安装
    public static final String STATUS_NOTINSTALL = "10";
    //可以升级
    public static final String STATUS_CANUPGRADE = "9";

    /**
     * The dial status codes use their own numbering from "0" to "11" and overlap the app codes
     * above. For example, "1" is STATUS_DOWLAODING there and STATUS_DIAL_DEVICESUPGRADLE here, so
     * a status string alone does not show which set it belongs to.
     */
    public static final String STATUS_DIAL_DEVICESUPGRADLE = "1";
    //设备已经下载
    public static final String STATUS_DIAL_DEVICESUPGRADLEDOWLOAD = "2";
    //设备已经安装成功
    public static final String STATUS_DIAL_DEVICESUPGRADLESUCCES = "3";
    //设备已经安装失败
    public static final String STATUS_DIAL_DEVICESUPGRADLEFAIL = "4";
    //拨号盘已经开始下载
    public static final String STATUS_DIAL_DOWNLOADDING = "5";
    //拨号盘下载失败
    public static final String STATUS_DIAL_DOWNLOADFAIL = "6";
    //拨号盘开始安装
    public static final String STATUS_DIAL_INSTALLDING = "7";
    //拨号盘开始卸载
    public static final String STATUS_DIAL_UNINSTALLDING = "8";
    //拨号盘卸载失败
    public static final String STATUS_DIAL_UNINSTALLFIAL = "9";
    //拨号盘卸载成功
    public static final String STATUS_DIAL_UNINSTALLSUCCES = "10";

    //拨号盘可以升级
    public static final String STATUS_DIAL_CANUPGRADLE = "11";

    //设备等待升级
    public static final String STATUS_DIAL_WAITUPGRADLE = "0";

    // APP通知安装状态广播
    public static final String ACTION_APP_INSTALL_STATUS ="ferace_action_app_install_status";
    /**
     * The KEY_DIAL_ keys below use exactly the same strings as the KEY_APP_ keys above
     * ("_apppackname", "_data", "_command", "_status"). An extra written under one name can
     * therefore be read under the other.
     */
    public static final String ACTION_DIAL_INSTALL_STATUS ="ferace_action_dial_install_status";

    //应用包名key
    public static final String KEY_DIAL_PACKNAME = "_apppackname";
    //拨号盘数据对象key
    public static final String KEY_DIAL_DATA = "_data";
    //拨号盘命令
    public static final String KEY_DIAL_COMMAND = "_command";
    //拨号应用状态key
    public static final String KEY_DIAL_STATUS = "_status";

    //请求打开app的未读消息提醒
    public static final String KEY_OPEN_APP_NOTIFY_REMIND = "_open_app_notify_remind";
    //返回请求打开app的未读消息提醒结果
    public static final String KEY_NOTIFY_REMIND_APP= "_notify_remind_app";

    //请求打开是否关闭来电音量提醒
    public static final String KEY_EXTINGUISHED_REMIND = "_open_extinguished_remind";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_HEAD_ICON = "user_head_icon";

    //手表通知app更新消息广播
    public static final String ACTION_OFFLINE = "ferace_action_offline";
    /**
     * Receivers match an action on its full string, so each ACTION_ value must stay unique even
     * though most share one prefix.
     */
    public static final String ACTION_CHANGE_CONTACTS = "ferace_action_change_contacts";
    public static final String ACTION_USER_INFO_CHANGE = "ferace_action_user_info_change";
    public static final String ACTION_SETTING_FRAGMENT_CHANGE = "ferace_action_fragment";
    public static final String ACTION_CHANGE_YUEBA = "ferace_action_change_yueba";
    public static final String ACTION_CHANGE_CHAT = "ferace_action_change_chat";
    public static final String ACTION_DYNAMIC_CHANGE = "ferace_action_dynamic_change";
    public static final String ACTION_FINISH_ALL_ACTIVITY = "ferace_action_finish_all_activity";//结束所有的 activty

    public static final String KEY_SINGLE_CHAT_NEW = "_new_single_chat";

    /**
     * Notification id 5. UPGRADE_APP_NOTIFY_ID below is 0x029A, which is 666, so the two ids
     * differ.
     */
    public static final int NOTIFY_CHAT_ID = 0x05;
    //app前台运行中，收到新消息/通知app更新未读消息等
    public static final String ACTION_NEW_CHAT_MSG = "ferace_action_new_chat_msg";

    public final static String KEY_SPORT_SORTLIST = "_sortlist";
    public final static String KEY_SPEAKER_STATE = "_speakerState";
    public final static String ACTION_BOND_STATE_CHANGED = "ferace_action_ble_bond_state_changed";
    /**
     * Unlike most ACTION_ values, this one is a dotted package-style string, and it has to be
     * matched exactly as written.
     */
    public final static String ACTION_NOTIFY_CONTROL_CHANGE = "com.ferace.notify_control_change";


    /**
     * The two contact-date keys hold different strings, "_contactsdate" and "_spcontactsdate", so
     * the intent extra and the stored value never share a key.
     */
    public static final String INTENT_KEY_CONTACTSDATE = "_contactsdate";
    public final static String SP_KEY_CONTACTSDATE = "_spcontactsdate";

    public static final String KEY_CHAT_TAG = "_chat_tag";
    public static final String KEY_IS_PWD_LOGIN = "_is_pwd_login";
    public static final String KEY_CHAT_TYPE= "_chat_type";

    public static final String KEY_EIDT_YUEBA_NAME ="yueba_name";
    public static final String KEY_EXIT_YUEBA ="exit_yueba";
    /**
     * KEY_SN and LOCAL_SN hold distinct strings, "sn" and "local_sn", so the two values are kept
     * apart.
     */
    public static final String KEY_SN ="sn";
    public static final String LOCAL_SN ="local_sn";

    //APP升级
    public static final int UPGRADE_APP_NOTIFY_ID = 0x029A;

    //上传多媒体文件类型
    public static final String TYPE_UPLOAD_VOICE = "p_appVoice";
    /**
     * Pairs with TYPE_UPLOAD_VOICE, and the two differ only after their shared "p_app" prefix.
     */
    public static final String TYPE_UPLOAD_PIC = "p_appPic";
    public static final String COMPANY = "feracehealth";

    private static final String BASE = "ferace_";
    /***
     * 账号开启默认支持的运动类型
     */
    public final static int SEVEN_MINUTE_MOTION = 1;               // 七分钟运动
    /**
     * The sport types run 1 to 3, starting from SEVEN_MINUTE_MOTION, and each one has a distinct
     * value.
     */
    public final static int SINGLE_CHALLENGE    = 2;               // 单人挑战
    public final static int AEROBICS            = 3;               // 有氧运动

    /**
     * 健康数据类型值
     */
    public static final int FLAG_STEP              = 1;               // 步数
    /**
     * The health data flags run 1 to 5, starting from FLAG_STEP, so each data type maps to a
     * single distinct int.
     */
    public static final int FLAG_SLEEP             = 2;               // 睡眠
    public static final int FLAG_HEARTRATE         = 3;               // 心率
    public static final int FLAG_BLOODPRESSURE     = 4;            // 血压
    public static final int FLAG_BLOODOXYGEN       = 5;            // 血氧


    /**
     * Distinct int codes 1 and 2.
     */
    public final static int MOB_UNI = 1;
    public final static int TELE    = 2;

    /**
     * These health update actions share the "com.android.lanvofen." prefix, so senders and
     * receivers must match the full string.
     */
    public static final String ACTION_UPDATE_HEARTRATE = "com.android.lanvofen.ACTION_UPDATE_HEARTRATE";

    public static final String ACTION_UPDATE_BLOODPRESSURE = "com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE";

    public static final String ACTION_UPDATE_BLOODOXYGEN = "com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN";

    /**
     * The request codes are consecutive values from 50 to 56, so a result handler can tell
     * requests apart by code. A new code needs a number that is not already in use.
     */
    public static final int REQUEST_CODE_READ_CONTACT_PERMISSIONS = 50;
    public static final int REQUEST_CODE_READ_SMS_PERMISSIONS = 51;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSIONS = 52;
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 53;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 54;
    public static final int REQUEST_CODE_ACCESS_LOCATION_PERMISSIONS = 55; // 权限申请自定义码
    public static final int REQUEST_CODE_READ_PHONE_STATE_PERMISSIONS = 56; // 权限申请自定义码

    /**
     * Two separate keys with distinct strings, so the two call-history values are stored apart.
     */
    public static final String CALL_HISTORY_MOBUN = "call_history_mobun";
    public static final String CALL_HISTORY_TELE = "call_history_tele";
    /**
     * The value ends in "?", so callers can append a query string directly. For example, appending
     * "a=1" gives the base followed by a=1.
     */
    public static final String SHARE_URL = "http://share.example/ferace/?";
}
