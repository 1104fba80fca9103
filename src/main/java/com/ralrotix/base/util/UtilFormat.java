package com.ralrotix.base.util;

import java.text.DecimalFormat;

/**
 * 数字格式
 */
public class UtilFormat {

	/**
	 * One decimal: 1.26 gives "1.3", 2 gives "2.0".
	 */
	public static String getFormat(double number) {
		return getFormat(number, "0.0");
	}

	public static String getFormat(double number, String pattern) {
		return new DecimalFormat(pattern).format(number);
	}
}
