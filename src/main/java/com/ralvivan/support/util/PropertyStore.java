package com.ralvivan.support.util;

import java.util.concurrent.ConcurrentHashMap;

/** Process-wide key/value settings (e.g. MODEM_TYPE of the detected modem); an absent key reads as "". */
public class PropertyStore {

	private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	public static String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public static void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}
}
