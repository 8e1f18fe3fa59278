/*
 * Holds the byte array and read cursor that subclasses share and advance.
 */
package com.lanvofen.commcenter.dataOperator;

/**
 * 操作数据块的基本类
 *
 */
class DataPacket {
	protected byte[] mData;
	protected int mCursor;
	
	public DataPacket(){
		mData = null;
		mCursor = 0;
	}
	
	public byte[]getData(){
		return mData;
	}
}
