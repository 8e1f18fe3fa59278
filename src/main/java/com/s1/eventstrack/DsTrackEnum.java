/*
 * Defines numeric event codes for the event-tracking package as public int constants, with no
 * methods and no state that changes. Payment and sharing events use the 16xxxx range, the DU
 * screen and VIP events use 17xxxx, and dex-loading and plugin events use four-digit codes. Most
 * payment channels follow a fixed pattern: one code for each use, then one for each step of the
 * outcome. Every value shown here is distinct, so a code identifies exactly one constant; any new
 * constant should keep that true.
 */
package com.s1.eventstrack;

/**
 * Every field is a static final int with a literal initializer, so it is a compile-time constant
 * that javac inlines into calling classes. If a value changes, every class that reads it must be
 * recompiled, or it keeps reporting the old number.
 */
public class DsTrackEnum {
	/**
	 * 支付：
     （1）用支付SDK的次数
           标识：160001 SDK支付。
	 */
	public static final int SDK_PAY_USED_COUNT = 160001;
	/**
	(1) 移动用短代方式支付的次数
	 标识：160002
	*/
	public static final int PAY_CM_USED_COUNT = 160002;
	/**
	(2) 移动用短代方式支付-发短信成功次数
	 标识：160003
	*/
	public static final int PAY_CM_SEND_SMS_SUCCEEDED_COUNT = 160003;
	/**
	(3) 移动用短代方式支付-发短信失败次数
	 标识：160004
	*/
	public static final int PAY_CM_SEND_SMS_FAILED_COUNT = 160004;
	/**
	(4) 移动用短代方式支付-发短信回包超时次数
	 标识：160005
	*/
	public static final int PAY_CM_SEND_SMS_TIME_OUT_COUNT = 160005;
	/**
	(5) 移动用短代方式支付成功次数
	 标识：160006
	*/
	public static final int PAY_CM_SMS_SUCCEEDED_COUNT = 160006;
	/**
	(6) 移动用短代方式支付失败次数
	 标识：160007
	*/
	public static final int PAY_CM_SMS_FAILED_COUNT = 160007;
	/**
	(7) 移动用短代方式取消支付次数
	 标识：160008
	*/
	public static final int PAY_CM_SMS_CANCEL_COUNT = 160008;
	/**
	(1) 移动用话付宝方式支付的次数
	 标识：160009
	*/
	public static final int PAY_MM_USED_COUNT = 160009;
	/**
	(2) 移动用话付宝方式支付-发短信成功次数
	 标识：160010
	*/
	public static final int PAY_MM_SEND_SMS_SUCCEEDED_COUNT = 160010;
	/**
	(3) 移动用话付宝方式支付-发短信失败次数
	 标识：160011
	*/
	public static final int PAY_MM_SEND_SMS_FAILED_COUNT = 160011;
	/**
	(4) 移动用话付宝方式支付-发短信回包超时次数
	 标识：160012
	*/
	public static final int PAY_MM_SEND_SMS_TIME_OUT_COUNT = 160012;
	/**
	(5) 移动用话付宝方式支付成功次数
	 标识：160013
	*/
	public static final int PAY_MM_SMS_SUCCEEDED_COUNT = 160013;
	/**
	(6) 移动用话付宝方式支付失败次数
	 标识：160014
	*/
	public static final int PAY_MM_SMS_FAILED_COUNT = 160014;
	/**
	(7) 移动用话付宝方式取消支付次数
	 标识：160015
	*/
	public static final int PAY_MM_SMS_CANCEL_COUNT = 160015;
	/**
	(1) 联通短代方式支付的次数
	 标识：160016
	*/
	public static final int PAY_CU_USED_COUNT = 160016;
	/**
	(2) 联通短代方式支付-发短信成功次数
	 标识：160017
	*/
	public static final int PAY_CU_SEND_SMS_SUCCEEDED_COUNT = 160017;
	/**
	(3) 联通短代方式支付-发短信失败次数
	 标识：160018
	*/
	public static final int PAY_CU_SEND_SMS_FAILED_COUNT = 160018;
	/**
	(4) 联通短代方式支付-发短信回包超时次数
	 标识：160019
	*/
	public static final int PAY_CU_SEND_SMS_TIME_OUT_COUNT = 160019;
	/**
	(5) 联通用短代方式支付成功次数
	 标识：160020
	*/
	public static final int PAY_CU_SMS_SUCCEEDED_COUNT = 160020;
	/**
	(6) 联通短代方式支付失败次数
	 标识：160021
	*/
	public static final int PAY_CU_SMS_FAILED_COUNT = 160021;
	/**
	(7) 联通短代方式取消支付次数
	 标识：160022
	*/
	public static final int PAY_CU_SMS_CANCEL_COUNT = 160022;
	/**
	(1) 沃游戏短代方式支付的次数
	 标识：160023
	*/
	public static final int PAY_WOGAME_USED_COUNT = 160023;
	/**
	(2) 沃游戏短代方式支付-发短信成功次数
	 标识：160024
	*/
	public static final int PAY_WOGAME_SEND_SMS_SUCCEEDED_COUNT = 160024;
	/**
	(3) 沃游戏短代方式支付-发短信失败次数
	 标识：160025
	*/
	public static final int PAY_WOGAME_SEND_SMS_FAILED_COUNT = 160025;
	/**
	(4) 沃游戏短代方式支付-发短信回包超时次数
	 标识：160026
	*/
	public static final int PAY_WOGAME_SEND_SMS_TIME_OUT_COUNT = 160026;
	/**
	(5) 沃游戏短代方式支付成功次数
	 标识：160027
	*/
	public static final int PAY_WOGAME_SMS_SUCCEEDED_COUNT = 160027;
	/**
	(6) 沃游戏短代方式支付失败次数
	 标识：160028
	*/
	public static final int PAY_WOGAME_SMS_FAILED_COUNT = 160028;
	/**
	(7) 沃游戏短代方式取消支付次数
	 标识：160029
	*/
	public static final int PAY_WOGAME_SMS_CANCEL_COUNT = 160029;
	/**
	(1) 电信短代方式支付的次数
	 标识：160030
	*/
	public static final int PAY_CT_USED_COUNT = 160030;
	/**
	(2) 电信短代方式支付-发短信成功次数
	 标识：160031
	*/
	public static final int PAY_CT_SEND_SMS_SUCCEEDED_COUNT = 160031;
	/**
	(3) 电信短代方式支付-发短信失败次数
	 标识：160032
	*/
	public static final int PAY_CT_SEND_SMS_FAILED_COUNT = 160032;
	/**
	(4) 电信短代方式支付-发短信回包超时次数
	 标识：160033
	*/
	public static final int PAY_CT_SEND_SMS_TIME_OUT_COUNT = 160033;
	/**
	(5) 电信短代方式支付成功次数
	 标识：160034
	*/
	public static final int PAY_CT_SMS_SUCCEEDED_COUNT = 160034;
	/**
	(6) 电信短代方式支付失败次数
	 标识：160035
	*/
	public static final int PAY_CT_SMS_FAILED_COUNT = 160035;
	/**
	(7) 电信短代方式取消支付次数
	 标识：160036
	*/
	public static final int PAY_CT_SMS_CANCEL_COUNT = 160036;
	/**
	(1) 电信营天空科技短代方式支付的次数
	 标识：160037
	*/
	public static final int PAY_CT_TYKJ_USED_COUNT = 160037;
	/**
	(2) 电信营天空科技短代方式支付-发短信成功次数
	 标识：160038
	*/
	public static final int PAY_CT_TYKJ_SEND_SMS_SUCCEEDED_COUNT = 160038;
	/**
	(3) 电信营天空科技短代方式支付-发短信失败次数
	 标识：160039
	*/
	public static final int PAY_CT_TYKJ_SEND_SMS_FAILED_COUNT = 160039;
	/**
	(4) 电信营天空科技短代方式支付-发短信回包超时次数
	 标识：160040
	*/
	public static final int PAY_CT_TYKJ_SEND_SMS_TIME_OUT_COUNT = 160040;
	/**
	(5) 电信营天空科技短代方式支付成功次数
	 标识：160041
	*/
	public static final int PAY_CT_TYKJ_SMS_SUCCEEDED_COUNT = 160041;
	/**
	(6) 电信营天空科技短代方式支付失败次数
	 标识：160042
	*/
	public static final int PAY_CT_TYKJ_SMS_FAILED_COUNT = 160042;
	/**
	(7) 电信营天空科技短代方式取消支付次数
	 标识：160043
	*/
	public static final int PAY_CT_TYKJ_SMS_CANCEL_COUNT = 160043;
	/**
	(1) 支付宝方式支付的次数
	 标识：160044
	*/
	public static final int PAY_ALI_USED_COUNT = 160044;
	/**
	(2) 支付宝方式支付成功次数
	 标识：160045
	*/
	public static final int PAY_ALI_SUCCEEDED_COUNT = 160045;
	/**
	(3) 支付宝方式支付失败次数
	 标识：160046
	*/
	public static final int PAY_ALI_FAILED_COUNT = 160046;
	/**
	(4) 支付宝方式取消支付次数
	 标识：160047
	*/
	public static final int PAY_ALI_CANCEL_COUNT = 160047;
	/**
	(1) 兑换币方式支付成功次数
	 标识：160051
	*/
	public static final int PAY_REDEEM_SUCCEEDED_COUNT = 160051;
	/**
	(2) 兑换币方式支付失败次数
	 标识：160052
	*/
	public static final int PAY_REDEEM_FAILED_COUNT = 160052;
	/**
	(1) 电信营天空科技短代方式支付的次数
	 标识：160061
	*/
	public static final int PAY_CT_PUB_USED_COUNT = 160061;
	/**
	(2) 电信营天空科技短代方式支付-发短信成功次数
	 标识：160067
	*/
	public static final int PAY_CT_PUB_SEND_SMS_SUCCEEDED_COUNT = 160067;
	/**
	(3) 电信营天空科技短代方式支付-发短信失败次数
	 标识：160062
	*/
	public static final int PAY_CT_PUB_SEND_SMS_FAILED_COUNT = 160062;
	/**
	(4) 电信营天空科技短代方式支付-发短信回包超时次
	 标识：160063
	*/
	public static final int PAY_CT_PUB_SEND_SMS_TIME_OUT_COUNT = 160063;
	/**
	 支付
	(5) 电信营天空科技短代方式支付成功次数
	 标识：160064
	*/
	public static final int PAY_CT_PUB_SMS_SUCCEEDED_COUNT = 160064;
	/**
	(6) 电信营天空科技短代方式支付失败次数
	 标识：160065
	*/
	public static final int PAY_CT_PUB_SMS_FAILED_COUNT = 160065;
	/**
	(7) 电信营天空科技短代方式取消支付次数
	 标识：160066
	*/
	public static final int PAY_CT_PUB_SMS_CANCEL_COUNT = 160066;
	//支付宝wap方式支付接口统计
	public static final int PAY_TAOBAO_USED_COUNT = 160080 ;   //（1）支付宝wap方式的支付次数
	/**
	 * The Alipay WAP block runs from 160080 to 160084 and starts with the usage count on the line
	 * above. It uses the used, succeeded, failed, cancel layout of the Alipay block at 160044 to
	 * 160047.
	 */
	public static final int PAY_TAOBAO_SUCCEEDED_COUNT = 160081 ;     //（2）支付宝wap方式支付成功次数
	public static final int PAY_TAOBAO_FAILED_COUNT = 160082;  //（3）支付宝wap方式的支付失败次数
	public static final int PAY_TAOBAO_CANCEL_COUNT = 160083 ;    //（4）支付宝wap方式的支付取消次数
	/**
	 * The WAP block alone adds a fifth code, for a payment left waiting on its result. This gives
	 * it one more outcome than the other Alipay blocks.
	 */
	public static final int PAY_TAOBAO_WAIT_RESULT = 160084 ;    //（5）支付宝wap方式的支付等待次数

	/* SNS */
	public static final int SNS_SINA_SHARE_COUNT = 160055;
	/**
	 * Sina sharing is counted twice: 160055 for each attempt and 160056 for each success. The
	 * success rate is therefore 160056 divided by 160055.
	 */
	public static final int SNS_SINA_SHARE_SUCCEEDED_COUNT = 160056;
	/**
	 * Tencent Weibo repeats the Sina pairing with 160057 for attempts and 160058 for successes.
	 */
	public static final int SNS_TENCENT_WEIBO_SHARE_COUNT = 160057;
	public static final int SNS_TENCENT_WEIBO_SHARE_SUCCEEDED_COUNT = 160058;
	/**
	 * WeChat has only one share count per target, 160059 for timeline and 160060 for session, with
	 * no success code. A success rate can't be derived for WeChat as it can for the two Weibo
	 * pairs.
	 */
	public static final int SNS_WECHAT_TIMELINE_SHARE_COUNT = 160059;
	public static final int SNS_WECHAT_SESSION_SHARE_COUNT = 160060;

    /**
     * 160121 stands alone in the 1601xx range, apart from the SNS block at 160055 to 160060.
     */
    public static final int WEIXIN_RED_PACKAGE_COUNT = 160121;

	/* DU */
	public static final int SHOW_NOTICE_VIEW_COUNT = 170040; // 打开游戏公告面板的次数
	/**
	 * The DU codes sit in the 170xxx range and are not contiguous. They come as 170040, 170053,
	 * 170080 to 170083, 170085 to 170087 and 170095 to 170097, so a new code here must avoid the
	 * gaps already in use elsewhere.
	 */
	public static final int OPEN_UPGRADE_VIP_GIVEN_COUNT = 170053;
	public static final int SHOW_BIND_PHONE_VIEW_COUNT = 170080; // 电话认证界面显示的次数
	public static final int CLICK_GET_SECURE_SUCCESS_COUNT = 170081;
    public static final int BIND_SUCCESS_COUNT = 170082;
    public static final int OPEN_VIP_SERVICE_TERM_CLICK_COUNT = 170083; // VIP服务条款点击次数
    /**
     * The codes from 170085 to 170087 split the daily gift into two parts. One counts how often
     * its screen is shown, and the other two count claims by non-users and by VIP users.
     */
    public static final int EVERYDAY_GIVEN_SHOW_COUNT = 170085; // 认证成功后，每日赠送界面特权展示次数
    public static final int NON_USER_GET_EVERYDAY_GIVEN_COUNT = 170086; // 非用户领取每日赠送次数
    public static final int VIP_GET_EVERYDAY_GIVEN_COUNT = 170087; // VIP用户领取每日赠送的次数
    /**
     * The VIP opening funnel runs from 170095 (panel shown) through 170096 (button clicked) to
     * 170097 (opened successfully). Each step can be divided by the one before it.
     */
    public static final int SHOW_VIP_OPEN_VIEW_COUNT = 170095; // VIP开通面板的展示次数
    public static final int CLICK_OPEN_VIP_BTN_COUNT = 170096; // 点击开通VIP按钮的次数
    public static final int OPEN_VIP_SUCCESS_COUNT = 170097; // 点击开通VIP后科目数成功的次数

	/* PayMini */
	public static final int PAY_ALI_MINI_USED_COUNT = 160130;
	/**
	 * The mini Alipay block runs from 160130 to 160133 and starts with the usage count on the line
	 * above. It repeats the four-step layout of used, succeeded, failed and cancel from the 160044
	 * block.
	 */
	public static final int PAY_ALI_MINI_SUCCEEDED_COUNT = 160131;
	public static final int PAY_ALI_MINI_FAILED_COUNT = 160132;
	public static final int PAY_ALI_MINI_CANCEL_COUNT = 160133;

	/**
	 * These codes use four digits, 9020, 9021 and 9030, unlike the six-digit payment and DU codes.
	 * A consumer that reads codes by range will see them as a separate group.
	 */
	public static final int DEX_LOAD_LOCKED = 9020;
	public static final int DEX_LOAD_SUCCEEDED = 9021;
	public static final int MALICIOUS_PLUGIN_EXIT_COUNT = 9030;

	/* CM Gplug */
	public static final int PAY_CM_SMS_GPLUG_SUCCEEDED_COUNT = 160201;// 移动用短代Gplug支付成功次数

	/* WONPLUS */
	public static final int PAY_WOPLUS_USED_COUNT = 160140;
	/**
	 * The WOPLUS block runs from 160140 to 160146 and starts with the usage count on the line
	 * above. It uses the seven-step SMS layout of the CM block at 160002 to 160008: used, send
	 * succeeded, send failed, send timed out, succeeded, failed and cancelled.
	 */
	public static final int PAY_WOPLUS_SEND_SMS_SUCCEEDED_COUNT = 160141;
	public static final int PAY_WOPLUS_SEND_SMS_FAILED_COUNT = 160142;
	public static final int PAY_WOPLUS_SEND_SMS_TIME_OUT_COUNT = 160143;
	/**
	 * The SMS_ codes count results of the payment itself, while the SEND_SMS_ codes above count
	 * only the delivery of the message.
	 */
	public static final int PAY_WOPLUS_SMS_SUCCEEDED_COUNT = 160144;
	public static final int PAY_WOPLUS_SMS_FAILED_COUNT = 160145;
	public static final int PAY_WOPLUS_SMS_CANCEL_COUNT = 160146;

	/* Pay HFB */
	public static final int PAY_HFB_SMS_USED_COUNT = 160110;
	/**
	 * The HFB block has only four codes, 160110 to 160113. After the usage count on the line above
	 * come succeeded, failed and timeout, with no send-SMS step and no cancel code.
	 */
	public static final int PAY_HFB_SMS_SUCCEEDED_COUNT = 160111;
	public static final int PAY_HFB_SMS_FAILED_COUNT = 160112;
	/**
	 * 160113 ends the HFB block, so 160114 to 160120 stay free before 160121.
	 */
	public static final int PAY_HFB_SMS_TIMEOUT_COUNT = 160113;
}
