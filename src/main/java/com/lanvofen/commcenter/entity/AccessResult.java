package com.lanvofen.commcenter.entity;

/**
 * 访问服务器返回结果处理类
 */
public class AccessResult {
	/**
	 * Starts at -1 so an object never filled in does not read as a success code.
	 */
	public int mRet = -1;			//返回的结果码

	public String mBusiIP = "";		//返回的IP地址
	
	public String mPort = "";		//返回的TCP端口
	
	public String mUdpPort = "";	//返回UDP端口号

	public String mSessionId = "";	//SessionId

	public String[] sensorIsd = null;//传感器设备ID列表

	public String sn = "";			//SN

	/**
	 * Unlike the other string fields, this has no default and stays null until assigned.
	 */
	public String mTeaKey;		//TeaKey
}
