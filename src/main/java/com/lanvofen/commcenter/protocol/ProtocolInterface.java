package com.lanvofen.commcenter.protocol;

import java.util.List;

/**
 * 业务协议抽象类
 * 
 */
public interface ProtocolInterface {

	/**
	 * 解析收到的业务数据
	 * @param data
	 * @return
	 */
	List<ReciveMsg> decodeRecivePacket(byte[] data);
	
	/**
	 * 构建登入包
	 * @return
	 */
	byte[] makeLoginPacket();
	
	/**
	 * 构造登出包
	 * @return
	 */
	byte[] makeLogoutPacket();
	
	/**
	 * 构造心跳包
	 * @return
	 */
	byte[] makeHeartbeatPacket();
	
	/**
	 * 构造通用响应包
	 * @param serialNumber 流水号
	 * @param cid 应答CID
	 * @param resultNumber 应答结果
	 * @return
	 */
	byte[] makeResponsePacket(short serialNumber, short cid, byte resultNumber);
	
	/**
	 * 构造业务数据包,子包可能拆分为多包
	 * @param list 子包内容列表
	 * @return
	 */
	List<byte[]> makeDataPacket(List<ProtocolModel> list);
}
