/*
 * Appends each value at mCursor in mData, growing the array first so a write never runs past its
 * end. getData returns only the bytes written.
 */
package com.lanvofen.commcenter.dataOperator;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 发送数据包的写入操作（高字节在前），RecPacketOper 的对应写入端。缓冲区写满时自动增长。
 */
public class SendPacketOper extends DataPacket {

	public SendPacketOper(int size) {
		super();
		mData = new byte[size];
	}

	private void ensure(int len) {
		if (mCursor + len > mData.length) {
			// Grows to double the length or to the exact need, whichever is larger. With length 4
			// and cursor 3, writing an int needs 7, so the array grows to 8.
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mCursor + len));
		}
	}

	public void write(byte value) {
		ensure(1);
		DataOperator_BigEndian.putByte(mData, mCursor, value);
		mCursor += 1;
	}

	public void write(short value) {
		ensure(2);
		DataOperator_BigEndian.putShort(mData, mCursor, value);
		mCursor += 2;
	}

	public void write(int value) {
		ensure(4);
		DataOperator_BigEndian.putInt(mData, mCursor, value);
		mCursor += 4;
	}

	public void write(long value) {
		ensure(8);
		DataOperator_BigEndian.putLong(mData, mCursor, value);
		mCursor += 8;
	}

	public void write(byte[] buffer) {
		writePacket(buffer, buffer.length);
	}

	public void writePacket(byte[] buffer, int len) {
		ensure(len);
		System.arraycopy(buffer, 0, mData, mCursor, len);
		mCursor += len;
	}

	/**
	 * 写入时间：年(两位)、月(1-12)、日、时、分、秒各一字节，与 RecPacketOper.readTime 对应
	 */
	public void write(Calendar calendar) {
		// The year keeps only its last two digits, and the month moves from Calendar's 0–11 to
		// 1–12. The other fields already fit in a byte.
		write((byte) (calendar.get(Calendar.YEAR) % 100));
		write((byte) (calendar.get(Calendar.MONTH) + 1));
		write((byte) calendar.get(Calendar.DAY_OF_MONTH));
		write((byte) calendar.get(Calendar.HOUR_OF_DAY));
		write((byte) calendar.get(Calendar.MINUTE));
		write((byte) calendar.get(Calendar.SECOND));
	}

	/**
	 * 已写入的数据
	 */
	@Override
	public byte[] getData() {
		// When the array is exactly full, the array itself is returned rather than a copy.
		return mCursor == mData.length ? mData : Arrays.copyOf(mData, mCursor);
	}
}
