package com.lanvofen.commcenter.network;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

/**
 * 协议适配
 * 
 */
public interface ProtocolAdapter {
	/**
	 * 接收数据，进行初步处理，分发给业务层
	 * @param errotCode 错误码
	 * @param sequeuList 协议列表
	 */
	void onReciveData(int errotCode, List<ReciveMsg> sequeuList);
	
	/**
	 * 获取协议解析
	 * @return
	 */
	Protocol getProtocol();
}
