/*
 * Reads a received packet front to back, decoding big-endian values through DataOperator_BigEndian
 * at the cursor and moving the cursor past each one. Room is checked against the maximum packet
 * size passed to the constructor, not against the array length. When too little remains, numeric
 * reads return -1 and leave the cursor in place; string, time and header reads fill a
 * caller-supplied object and return false instead.
 */
package com.lanvofen.commcenter.dataOperator;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 接收数据包的读取操作
 */
public class RecPacketOper extends DataPacket {
	private int mMaxPackSize;
	
	public RecPacketOper(byte[] data,int maxPackSize) {
		super();
		mData = data;
		mCursor = 0;
		mMaxPackSize = maxPackSize;
	}
	
	/**
	 * Remaining room is mMaxPackSize minus the cursor: with a maximum of 20 and the cursor at 18,
	 * a 4-byte readInt is refused.
	 */
	public boolean isLimitData(int size){
		if(size <= (mMaxPackSize - mCursor))
			return true;
		else 
			return false;
	}
	
	public boolean readSpecialStrA(StringBuffer buffer){
		if(buffer == null) return false;
		if(!isLimitData(2)) return false;
		// A prefix of 0 clears the buffer to an empty string after consuming only the two prefix
		// bytes.
		short len = readShort();
		
		if(len == 0){
			buffer.delete(0, buffer.length());
			buffer.append(new String(""));
			return true;
		}
		
		// the length includes one trailing byte that is skipped but not decoded
		int strLen = len - 1;
		if((strLen < 0) || !isLimitData(len)) return false;
		
		byte[]buff = new byte[strLen];
		try
		{
			System.arraycopy(mData, mCursor, buff, 0, strLen);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// The cursor moves past all len bytes: a prefix of 5 copies and decodes 4 GBK bytes but
		// advances 5.
		mCursor += len;
		try {
			buffer.delete(0, buffer.length());
			buffer.append(new String(buff, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}		
		return true;		
	}
	
	public boolean readSpecialStrW(StringBuffer buffer){
		if(buffer == null) return false;
		if(!isLimitData(2)) return false;
		short len = readShort();
		// The prefix counts UTF-16 units, so it is doubled into a byte count: a prefix of 3 copies
		// 4 bytes, decodes them as 2 little-endian characters and advances 6.
		len *= 2;
		
		if(len == 0){
			buffer.delete(0, buffer.length());
			buffer.append(new String(""));
			return true;
		}
		
		// the length includes one trailing UTF-16 unit that is skipped but not decoded
		int strLen = len - 2;
		if((strLen < 0) || !isLimitData(len)) return false;
		
		byte[]buff = new byte[strLen];
		try
		{
			System.arraycopy(mData, mCursor, buff, 0, strLen);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		mCursor += len;
		try {
			buffer.delete(0, buffer.length());
			buffer.append(new String(buff, "UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}		
		return true;		
	}
	
	public boolean readSpecialStrW_utf8(StringBuffer buffer){
		if(buffer == null) return false;
		if(!isLimitData(2)) return false;
		// No length prefix is read here: every byte from the cursor to the array's end is decoded
		// as UTF-8, and the two-byte check only gates entry.
		byte[]buff = new byte[mData.length - mCursor];
		readPacket(buff, mData.length - mCursor);		
		try {
			buffer.delete(0, buffer.length());
			buffer.append(new String(buff, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}		
		return true;			
	}
	
	public byte readByte(){
		byte ret = -1;
		
		if(isLimitData(1)){
			ret = DataOperator_BigEndian.getByte(mData, mCursor);
			mCursor += 1;
		}
		return ret;
	}
	
	public short readShort(){
		short ret = -1;
		
		if(isLimitData(2)){
			ret = DataOperator_BigEndian.getShort(mData, mCursor);
			mCursor += 2;
		}
		return ret;		
	}
	
	public int readInt(){
		int ret = -1;
		
		if(isLimitData(4)){
			ret = DataOperator_BigEndian.getInt(mData, mCursor);
			mCursor += 4;
		}
		return ret;		
	}
	public long readLong(){
		long ret = -1l;
		
		if(isLimitData(8)){
			ret = DataOperator_BigEndian.getLong(mData, mCursor);
			mCursor += 8;
		}
		return ret;		
	}
	
	public float readFloat() {
		float ret = -1.f ;
		
		if(isLimitData(4)){
			ret = DataOperator_BigEndian.getFloat(mData, mCursor);
			mCursor += 4;
		}
		return ret;	
	}
	
	public boolean readPacket(byte []buffer,int len){
		boolean ret = false;
		
		do	{
			if((buffer == null) || (len <= 0)) break;
			
			try
			{
				System.arraycopy(mData, mCursor, buffer, 0, len);
			} catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
			
			mCursor += len;
			
			ret = true;
			
		}while(false);
		
		return ret;
	}
	
	/**
	 * 读取时间
	 */
	public boolean readTime(Calendar calendar){
		if(calendar == null) return false;
		if(!isLimitData(6)) return false;
		
		// Six single bytes are read in order: the year as an offset from 2000, the month counted
		// from 1 and shifted to Calendar's 0-based month, then day, hour, minute and second.
		calendar.set(Calendar.YEAR, 2000 + readByte());
		calendar.set(Calendar.MONTH, readByte() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, readByte());
		
		calendar.set(Calendar.HOUR_OF_DAY, readByte());
		calendar.set(Calendar.MINUTE, readByte());
		calendar.set(Calendar.SECOND, readByte());

		return true;
	}
	
	public boolean readHead(Protocol.HeadInfo headInfo){
		if(headInfo == null) return false;
		// The 16 bytes cover cid (2), attribute (2), the 10-byte BCD identity and the serial
		// number (2); the optional 4-byte option is bounds-checked separately by readInt.
		if(!isLimitData(16)) return false;
		
		headInfo.cid = readShort();
		headInfo.attribute = readShort();

		byte []bytes = new byte[10];
		readPacket(bytes, bytes.length);
		headInfo.identity = BCDUtil.bcd2Str(bytes);

		headInfo.serialNumber = readShort();
		
		// if need subpackage,read the option field
		if(headInfo.needSub())
		{
			headInfo.option = readInt();
		}		
		return true;
	}
	
	public boolean skip(int bytes){
		if(bytes <= 0) return false;
		
		try
		{
			byte[]tbys = new byte[bytes];
			// Copying into a scratch array makes an out-of-range skip throw before the cursor
			// moves.
			System.arraycopy(mData, mCursor, tbys, 0, bytes);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		mCursor += bytes;
		
		return true;
	}
	
	public int getCursor(){
		return mCursor;
	}
}
