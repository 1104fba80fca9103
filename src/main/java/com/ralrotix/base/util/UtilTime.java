package com.ralrotix.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式：库里与网络上的时间都是 yyyy-MM-dd HH:mm:ss
 */
public class UtilTime {

	public static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" time; null when it doesn't fit.
	 */
	public static Date str2Date(String time) {
		try {
			return new SimpleDateFormat(SECOND_FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	public static String getSecondFormat(Date date) {
		return getFormatDate(date, SECOND_FORMAT);
	}

	public static String dateMonth(Date date) {
		return getFormatDate(date, "yyyy-MM");
	}

	/**
	 * Day and weekday, e.g. "12月15日 星期二".
	 */
	public static String getDayAndWeekFormat(Date date) {
		return getFormatDate(date, "M月d日 EEEE");
	}

	public static String getFormatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
