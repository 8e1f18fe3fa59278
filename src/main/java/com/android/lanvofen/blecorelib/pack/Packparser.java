/*
 * Reads and writes multi-byte integers, bit fields and floats in a caller-supplied byte array
 * through one shared cursor. LH methods put the low byte first (little-endian) and HL methods the
 * high byte first. Writes that do not fit return false and leave the array and cursor untouched.
 * Reads that do not fit return 0 and move the cursor to the end, so hasNext() then returns false.
 * Reads and writes advance the same cursor, so mixing them on one instance needs care.
 */
package com.android.lanvofen.blecorelib.pack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packparser {
	
	private byte[] buffer;
	
	/**
	 * Index of the next byte to read or write; it starts at 0 and is shared by every cursor-based
	 * method.
	 */
	private int mCursor;
	
	public Packparser(byte[] data) {
		// The array is held by reference, so writes land directly in the caller's array.
		buffer =  data;
	}
	
	/**
	 * Writes one byte at the cursor and advances the cursor by one.
	 *
	 * @param b byte to write
	 * @return false if the buffer is full
	 */
	public boolean writeByte(byte b) {
		if (mCursor < buffer.length) {
			buffer[mCursor] = b;
			 mCursor++;
			return true;
		}
		return false;
	}
	
	/**
	 * Writes at an absolute index and leaves the cursor unchanged.
	 */
	public boolean writeByte(byte b,int position) {
		if (position < buffer.length) {
			buffer[position] = b;
			return true;
		}else {
			return false;
		}
	}
	
	/***
	 * 写入2byte（低字节在前）
	 *
	 * @param shortvalue value to write
	 * @return false if fewer than 2 bytes remain
	 */
	public boolean writeShortLH(short shortvalue) {
		// Needs two free bytes: with length 4 and cursor 3, 3+1<4 fails. Example: 0x1234 becomes
		// 0x34, 0x12.
		if (mCursor + 1 < buffer.length) {
			buffer[mCursor++] = (byte)(shortvalue & 0x00ff);
			buffer[mCursor++] = (byte)((shortvalue >> 8) & 0x00ff);
			return true;
		}
		return false;
		
	}
	
	/**
	 * Same bounds rule as writeShortLH, but the byte order is reversed: 0x1234 becomes 0x12, 0x34.
	 */
	public boolean writeShortHL(short shortvalue) {
		if (mCursor + 1 < buffer.length) {
			buffer[mCursor++] = (byte)((shortvalue >> 8) & 0x00ff);
			buffer[mCursor++] = (byte)(shortvalue & 0x00ff);
			return true;
		}
		return false;
		
	}

	/***
	 * 写入4byte的整数（低字节在前）
	 *
	 * @param intValue value to write
	 * @return false if fewer than 4 bytes remain
	 */
	public boolean writeIntLH(int intValue) {
		if (mCursor + 3 < buffer.length) {
			buffer[mCursor++] = (byte)(intValue & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue >> 8 & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue >> 16 & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue >> 24 & 0x000000FF);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Needs four free bytes. Example: 0x01020304 becomes 01 02 03 04.
	 */
	public boolean writeIntHL(int intValue) {
		if (mCursor + 3 < buffer.length) {
			// 高低字节
			buffer[mCursor++] = (byte)(intValue >> 24 & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue >> 16 & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue >> 8 & 0x000000FF);
			buffer[mCursor++] = (byte)(intValue & 0x000000FF);
			return true;
		}else {
			return false;
		}
		
	}
	
	/**
	 * Moves the cursor with no bounds check; the read and write methods check bounds against the
	 * moved cursor.
	 */
	public void skip(int i){
		mCursor = mCursor + i;
	}
	
	//位数写入
	public boolean writeBit8(byte bit8, int bitcount,boolean isChangeStr) {
		if (mCursor < buffer.length) {
			// ORs into the existing byte, so bits can be set but never cleared. Writing 1 at
			// bitcount 3 into 0x01 gives 0x09. The cursor moves only when isChangeStr is true.
			buffer[mCursor] = (byte)((int)buffer[mCursor] | bit8 << bitcount);
			if (isChangeStr) {
				this.skip(1);
			}
			return true;
		}else {
			return false;
		}
		
	}
	public boolean writeBit16(byte bit16,int bitcout,boolean isChangeStr) {
		if (mCursor + 1 < buffer.length) {
			// Positions 0 to 7 address the byte at the cursor, and 8 and above address the next
			// byte. For example, bitcout 10 sets bit 2 of mCursor+1.
			if (bitcout <= 7) {
				buffer[mCursor] = (byte)((int)buffer[mCursor] | bit16 << bitcout);
			}else {
				buffer[mCursor + 1] = (byte)((int)buffer[mCursor + 1] | bit16 << (bitcout - 8));
			}
			if (isChangeStr) {
				this.skip(2);
			}
			return true;
		}else {
			return false;
		}
	}

	
	public byte readByte() {
		if (hasNext()) {
			return (byte)(buffer[mCursor ++] & 0x000000FF);  //先返回 在++
		}else {
			return 0;
		}
 	}
	
	/**
	 * Unlike readByte, this returns the unsigned value, so 0xFF reads as 255 rather than -1.
	 */
	public int readByteToInt() {
		if (hasNext()) {
			return (int)(buffer[mCursor ++] & 0x000000FF);  //先返回 在++
		}else {
			return 0;
		}
 	}
	
	public short readShortLH() {
		if (mCursor + 1 < buffer.length) {
			short ans = (short)((0x000000FF & (int)(buffer[mCursor])) | 
					((0x000000FF & (int)(buffer[mCursor + 1])) << 8 ));
			this.skip(2);
			return ans;
		}else {
			// Moving the cursor to the end makes every later read return 0 as well.
			mCursor = buffer.length;
			return 0;
		}
	}
	
	public int readShortLHToInt() {
		if (mCursor + 1 < buffer.length) {
			int ans = ((0x000000FF & (int)(buffer[mCursor])) | 
					((0x000000FF & (int)(buffer[mCursor + 1])) << 8 ));
			this.skip(2);
			return ans;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	
	public short readShortHL() {
		if (mCursor + 1 < buffer.length) {
			short ans = (short)((0x000000FF & (int)(buffer[mCursor + 1])) | 
					((0x000000FF & (int)(buffer[mCursor])) << 8 ));
			this.skip(2);
			return ans;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	public int readIntLH() {
		if (mCursor + 3 < buffer.length) {
			int ans = ((0x000000FF & (int)(buffer[mCursor + 3])) << 24) |
					((0x000000FF & (int)(buffer[mCursor + 2])) << 16) |
					((0x000000FF & (int)(buffer[mCursor + 1])) << 8) |
					(0x000000FF & (int)(buffer[mCursor + 0]));
			this.skip(4);
			return ans;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	/**
	 * Masking with a long keeps the value unsigned: FF FF FF FF gives 4294967295 here but -1 from
	 * readIntLH.
	 */
	public long readIntLHToLong() {
		if (mCursor + 3 < buffer.length) {
			long ans = ((0x000000FFL & (long)(buffer[mCursor + 3])) << 24) |
					((0x000000FFL & (long)(buffer[mCursor + 2])) << 16) |
					((0x000000FFL & (long)(buffer[mCursor + 1])) << 8) |
					(0x000000FFL & (long)(buffer[mCursor + 0]));
			this.skip(4);
			return ans;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	/**
	 * Bytes 01 02 03 04 read as 0x01020304.
	 */
	public int readIntHL() {
		if (mCursor + 3 < buffer.length) {
			int ans = (((0x000000FF & (int)(buffer[mCursor + 0])) << 24) |
					((0x000000FF & (int)(buffer[mCursor + 1])) << 16) |
					((0x000000FF & (int)(buffer[mCursor + 2])) << 8) |
					(0x000000FF & (int)(buffer[mCursor + 3])));
			this.skip(4);
			return ans;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	//IEEE 754 浮點數
	public float readFloatLH() {
		if (mCursor + 3 < buffer.length) {
			byte[] floatdata = new byte[]{buffer[mCursor + 0],buffer[mCursor + 1],
					buffer[mCursor + 2], buffer[mCursor + 3]};
			this.skip(4);
			// The four bytes are copied and decoded as an IEEE 754 float in little-endian order.
			float value = ByteBuffer.wrap(floatdata).order(ByteOrder.LITTLE_ENDIAN).getFloat();
			return value;
		}else {
			mCursor = buffer.length;
			return 0;
		}
	}
	
	/**
	 * The check asks for three bytes, matching the three consumed, low byte first.
	 */
	public int read3ByteLH() {
		if (mCursor + 2 < buffer.length) {
			int ans = ((0x000000FF & (int)(buffer[mCursor + 2])) << 16) |
				((0x000000FF & (int)(buffer[mCursor + 1])) << 8) |
				(0x000000FF & (int)(buffer[mCursor]));
			this.skip(3);
			return ans;
		}else {
			mCursor =  buffer.length;
			return 0;
		}
		
	}
	
	public boolean hasNext() {
		return mCursor < buffer.length;
	}
	
	public boolean hasNextLength(int size) {
		// True when size more bytes remain: with length 10 and cursor 6, size 4 passes (6+4-1=9)
		// and size 5 fails.
		return (mCursor + size - 1 < buffer.length);
	}


}
