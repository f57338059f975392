/*
 * Formats timestamps with SimpleDateFormat, using the yyyy-MM-dd HH:mm:ss pattern and the current
 * time by default.
 */
package com.ralvivan.support.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式化帮助类
 */
public final class TimeFormat {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 获取当前时间
	 */
	public static String now() {
		return formatNow(DEFAULT_PATTERN);
	}

	/**
	 * 格式化当前时间
	 * 
	 * @param pattern
	 *            时间格式
	 */
	public static String formatNow(String pattern) {
		return format(pattern, System.currentTimeMillis());
	}

	/**
	 * 格式化时间
	 * 
	 * @param pattern
	 *            时间格式
	 * @param time
	 *            时间，日期，毫秒值，均可
	 */
	public static String format(String pattern, Object time) {
		// A new formatter per call means no instance is shared between threads; time may be a Date
		// or a Number of epoch milliseconds, other types throw IllegalArgumentException, and
		// Locale.ENGLISH fixes month and day names.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(time);
	}

}
