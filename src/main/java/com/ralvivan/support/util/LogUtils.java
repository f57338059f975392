/*
 * Formats any number of values into one message and writes it to the Android log at the chosen
 * priority; every level method goes through buildMessage.
 */
package com.ralvivan.support.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class LogUtils {

	public static void logAssert(String TAG, Object... objs) {
		Log.println(android.util.Log.ASSERT, TAG, buildMessage(objs));
	}

	public static void logError(String TAG, Object... objs) {
		Log.e(TAG, buildMessage(objs));
	}

	public static void logWarn(String TAG, Object... objs) {
		Log.w(TAG, buildMessage(objs));
	}

	public static void logInfo(String TAG, Object... objs) {
		Log.i(TAG, buildMessage(objs));
	}
	
	public static void logDebug(String TAG, Object... objs) {
		Log.d(TAG, buildMessage(objs));
	}
	
	public static void logVerbose(String TAG, Object... objs) {
		Log.v(TAG, buildMessage(objs));
	}

	/**
	 * Pieces are joined with no separator, so callers supply their own spaces; a null piece prints
	 * as null.
	 */
	private static String buildMessage(Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < msgs.length; i++) {
			Object msg = msgs[i];
			if (msg == null) {
				sb.append("null");
			} else if (msg instanceof byte[]) {
				sb.append(SerialCommander.ByteUtils.toHexString((byte[]) msg));
			} else if (msg instanceof Byte[]) {
				sb.append(SerialCommander.ByteUtils.toHexString(SerialCommander.ByteUtils.toPrimitive((Byte[]) msg)));
			} else if (msg instanceof Exception) {
				// An Exception is expanded to its full stack trace, captured in memory and decoded
				// with the default charset; other Throwables fall through to toString.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(baos);
				((Exception) msg).printStackTrace(pw);
				pw.flush();
				sb.append(new String(baos.toByteArray()));
			} else {
				sb.append(msg.toString());
			}
		}
		return sb.toString();
	}

}
