/*
 * Reports whether external storage is mounted and how many whole megabytes are free on it, giving
 * 0 when it is not mounted.
 */
package com.xm_4399.cashback.common;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
	public static boolean isExternalStorageMounted() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	public static long getAvailableSpaceMb() {
		long availableSpaceMb = 0L;
		if (isExternalStorageMounted()) {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long blockSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			// The product is taken in long arithmetic and each division truncates: 4096-byte
			// blocks times 1000 free blocks is 4,096,000 bytes, which gives 3 MB.
			availableSpaceMb = blockSize * availableBlocks / 1024 / 1024;
		}
		return availableSpaceMb;
	}
	public static boolean hasAvailableSpace() {
		// Because the result is truncated, less than 1 MB free counts as no space.
		return getAvailableSpaceMb() > 0;
	}
}
