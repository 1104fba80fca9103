package com.ralrotix.base.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class UtilMd5 {

	/**
	 * 32 lower-case hex characters of the MD5 of the text's UTF-8 bytes.
	 */
	public static String get32MD5(String text) {
		MessageDigest md5 = md5();
		return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getFileMD5(String path) throws IOException {
		MessageDigest md5 = md5();
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
		}
		return toHex(md5.digest());
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
