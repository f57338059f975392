package com.ralvivan.support.util;

/**
 * Internal consistency checks: a failed check is a programming error.
 */
public final class AssertUtil {

	private AssertUtil() {
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}

	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}
}
