package com.ralvivan;

import android.util.Log;

/** Plain logging front over android.util.Log, as the xDSL servers and the speed-test screen call it. */
public class Logger {
    private static final String TAG = "Logger";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
