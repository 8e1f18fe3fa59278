/*
 * Reports whether external storage is mounted and how many bytes are free on it; the free-space
 * query depends on the mount check running first.
 */
package com.lanvofen.commcenter.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SDCard 유틸
 * 
 */
public class SDCardUtils {

	/**
	 * 외장스토리지(SDcard)가 존재하는가?
	 * 
	 * @return SDCard가 사용가능하면 true 아니면 false
	 */
	public static boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			CommCenterLog.e("SDCardUtils", "sdcard is unavailable");
			return false;
		}
	}

	/**
	 * 외장스토리지(SDCard)의 여유용량을 리턴한다. 사용가능한 SDCard가 없는 경우 -1이 리턴된다.
	 * 
	 * @return 외장스토리지(SDCard)의 여유용량(byte)
	 */
	public static long getSDFreeSize() {
		// -1 signals that no card is mounted, so callers must check for it before treating the
		// result as a size.
		if(!existSDCard()) return -1;
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
		// 4096000.
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		
		// 여유용량을 리턴한다.
		return freeBlocks * blockSize;
	}
}
