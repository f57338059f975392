package com.ralvivan.support.util;

/**
 * Reads Android system properties ("" when unset), over android.os.SystemProperties.
 * The one reader the SDK uses (SysProps, DeviceInfo2, DeviceController and the board classes).
 */
public final class SystemProperties {

	private SystemProperties() {
	}

	public static String get(String key) {
		return get(key, "");
	}

	public static String get(String key, String def) {
		String value = android.os.SystemProperties.get(key, def);
		return value == null ? def : value;
	}
}
