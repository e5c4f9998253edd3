package com.app.common.utils;

public class StringUtil {

	/**
	 * True when the text holds anything but whitespace.
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
