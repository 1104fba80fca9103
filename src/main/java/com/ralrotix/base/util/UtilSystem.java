package com.ralrotix.base.util;

import android.content.Context;

import java.io.File;

/**
 * 字节与系统目录工具
 */
public class UtilSystem {

	/**
	 * The byte read as unsigned: (byte) 0xf5 gives 245.
	 */
	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * Bytes read as one unsigned number, the first byte highest: {0x01, 0x02} gives 258.
	 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | byteToInt(b);
		}
		return value;
	}

	/**
	 * The app's own folder for downloaded files.
	 */
	public static File getFile(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}
}
