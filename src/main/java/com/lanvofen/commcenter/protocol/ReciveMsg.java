/*
 * Serializable holder for one received command: its type code and its send time as a string.
 */
package com.lanvofen.commcenter.protocol;

import java.io.Serializable;

/**
 * 接受指令数据
 * 
 * 
 */
public class ReciveMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	// 类型码
	public short typeCode;
	
	// 发送时间
	public String date;
	
}
