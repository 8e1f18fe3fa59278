/*
 * Static constants shared across the communication code: a connection-state enum, client system
 * types, internal message codes, wire command IDs, HTTP request kinds, result codes and a nested
 * set of network-state values. There is no logic here, but the values fall into separate numeric
 * ranges, so codes of one group never equal codes of another within the shown ranges.
 */
package com.lanvofen.commcenter.entity;

/**
 * 基础变量静态定义
 */
public class BaseDefine {

	/**
	 * States run from no connection, to a bare TCP connection, to a connection that has passed the
	 * business login step.
	 */
	public enum ConnectState {
		C_STATE_NONE, // 未连接
		C_STATE_CONNECT, // TCP连接
		C_STATE_BUSINESS, // 业务连接
	}

	/*****************************************************************
	 * 常量值
	 ****************************************************************/
	public static final byte SYSTEM_TYPE_HUD = 0;
	/**
	 * System types are distinct small bytes, 0 through 3, so a single byte can carry the client
	 * platform.
	 */
	public static final byte SYSTEM_TYPE_IOS = 1;
	public static final byte SYSTEM_TYPE_ANDROID = 2;
	public static final byte SYSTEM_TYPE_WEB = 3;
	
	/**
	 * Internal message codes sit at 0x1000 and above, clear of the 0x01xx, 0x02xx and 0x05xx codes
	 * defined below.
	 */
	public static final int MSG_HEARTBEAT = 0x1000;
	public static final int MSG_NET_TIMEROUT = 0x1001;

	/*****************************************************************
	 * 接收网络数据状态类型
	 ****************************************************************/
	public static final int RV_RECEIVE_NET_DATA = 0x0500;

	/*****************************************************************
	 * 发送网络数据状态类型
	 ****************************************************************/
	/**
	 * 发送数据状态
	 */
	public static final int SN_SEND_DATA = 0x0200;
	
	/**
	 * 验证状态
	 */
	public static final int SN_VALIDATE = 0x0201;
	
	/**
	 * 断开连接状态
	 */
	public static final int SN_OFF_SOCKET = 0x0202;
	
	/*****************************************************************
	 * 停止线程类型
	 ****************************************************************/
	public static final int STOP_THREAD = 0x0001;
	
	/*****************************************************************
	 * 内部规定异常或是返回码
	 ****************************************************************/
	/**
	 * 没有网络的错误
	 */
	public static final int E_NETWORK_DISABLE = 0x0FF;
	
	/**
	 * 查找不到指定的服务器,或是无法连接
	 */
	public static final int E_NETWORK_DISCONN = 0x0FE;
	
	/**
	 * 原有的TCP连接已经断开，需要重连
	 */
	public static final int E_RELOGIN = 0x0FC;
	
	/**
	 * 返回异常，原有的TCP连接也已经断开了，需要重新登录
	 */
	public static final int E_LOGINOUT = 0x0FB;
	
	/**
	 * 逻辑线程中出错
	 */
	public static final int E_DATA_ERROR = 0x0FD;

	/**
	 * 接收线程队列
	 */
	public static final int MAIN_RECEIVE_THREAD_QUEUE = 0x0100;

	/**
	 * 线程接收后返回给主线程的数据类型包
	 */
	public static final int MAIN_RESPONSE_CLIENT_DATA = 0x0101;

	/**
	 * 在接收线程中，TCP已经断开
	 */
	public static final int MAIN_DISCONNECT = 0x0102;
	
	/**
	 * 在接收线程里收到的缓冲数据解析错误的ERROR
	 */
	public static final int MAIN_PARSE_ERROR = 0x0104;
	
	/**
	 * Socket故障
	 */
	public static final int MAIN_SOCKET_ERROR = 0x0103;
	
	/**
	 * 发送的数据包长度
	 */
	public static final int MAIN_SEND_DATALEN = 0x0105;

	/**
	 * 接收包长度
	 */
	public static final int MAIN_RECEIVE_DATALEN = 0x0106;

	/**
	 * 网络访问失败
	 */
	public static final int MAIN_CLIENT_CONNBUSS_ERR = 0x0107;

	/**
	 * 清除已关闭的TCP连接
	 */
	public static final int MAIN_CLEAN_CONNCONNS = 0x0108;

	/**
	 * 通知消息
	 */
	public static final int CMD_LOGIN = 0x11;
	/**
	 * Each ack code is its request code plus one: login 0x11 gives ack 0x12, and logoff 0x13 gives
	 * 0x14.
	 */
	public static final int CMD_LOGIN_ACK = 0x12;
	/**
	 * The heartbeat command 0x10 is one below login and has no ack code defined here.
	 */
	public static final int CMD_HEARTBEAT = 0x10;
	
	public static final int CMD_LOGOFF = 0x13;
	public static final int CMD_LOGOFF_ACK = 0x14;
	
	/**
	 * The P2P codes sit in the 0x9000 range; 0x9002 is 36866, which is more than one byte can
	 * hold, so a field carrying it needs at least two bytes.
	 */
	public static final int CMD_P2P = 0x9002;
	public static final int CMD_P2P_OPER_ACK = 0x9003;
	
	/**
	 * Position upload and location upload use separate codes, 0x15 and 0x21.
	 */
	public static final int CMD_UPLOADPOSITION = 0x15;
	public static final int CMD_UPLOADPOSITION_LOCATION = 0x21;
	
	/**
	 * Sensor and OBD uploads take the odd codes 0x17 and 0x19, which leaves the even codes between
	 * them free.
	 */
	public static final int CMD_UPLOADSERSON = 0x17;
	public static final int CMD_UPLOADOBD = 0x19;
	
	/**
	 * The push-message result code 0x9004 follows the P2P pair in the same 0x9000 range.
	 */
	public static final int CMD_PUSHMSG_OPER_RES = 0x9004;
	
	/**
	 * HTTP请求类型
	 */
	public static final int HTTP_TYPE_GET = 1; 
	/**
	 * HTTP request kinds are numbered 1 to 5, so 0 matches no kind.
	 */
	public static final int HTTP_TYPE_POST = 2;
	public static final int HTTP_TYPE_POST_FILE = 3;
	public static final int HTTP_TYPE_POST_UPLOADFILE = 4;
	public static final int HTTP_TYPE_XML = 5;

	/**
	 * 成功返回
	 */
	public static final int R_SUCCESS = 0;

	/**
	 * 没有网络
	 */
	public static final int R_NETWORK_DISABLE = 235;

	/**
	 * 网络错误，正常情况下是不应该出现的错误
	 */
	public static final int R_NETWORK_ERROR = 236;

	/**
	 * 网络请求超时
	 */
	public static final int R_NETWORK_TIMEOUT = 237;

	/**
	 * 网络连接失败
	 */
	public static final byte R_NETCONNECT_FAIL = -17;

	/**
	 * 访问网关失败
	 */
	public static final int R_ACCESS_FAIL = 238;
	
	/**
	 * 从设备未检测到SIM卡
	 */
	public static final int R_DECEIVE_NO_SIM = 234;

	/**
	 * 网络状态 类型定义
	 */
	public static class NetworkState {
		/**
		 * 没有网络
		 */
		public static final int C_NETWORK_NONE = 1;
		/**
		 * 正在访问Web服务
		 */
		public static final int C_A_ERVICE_ING = 2;
		/**
		 * Web服务访问成功
		 */
		public static final int C_A_ERVICE_SUCCESS = 3;
		/**
		 * Web服务访问失败
		 */
		public static final int C_A_ERVICE_FAIL = 4;
		/**
		 * 正在访问长连接服务
		 */
		public static final int C_B_SERVICE_ING = 5;
		/**
		 * Socket业务请求成功
		 */
		public static final int C_B_SERVICE_SUCCESS = 6;
		/**
		 * Socket业务请求失败
		 */
		public static final int C_B_SERVICE_FAIL = 7;
		/**
		 * 正在注销，退出登录，返回登录界面
		 */
		public static final int C_LOGING_OUT = 8;
		/**
		 * 网络不可用状态
		 */
		public static final int NETWORK_AVILABEL = 9;

	}

}
