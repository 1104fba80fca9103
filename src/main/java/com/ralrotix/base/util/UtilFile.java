package com.ralrotix.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class UtilFile {

	/**
	 * Writes the stream to path, creating its folder; append adds to an existing file.
	 * @return false when the stream is null or writing fails
	 */
	public static boolean saveFile(InputStream inputStream, String path, boolean append) {
		if (inputStream == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file, append)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
