/*
 * Thin wrapper over android.util.Log. Each level method writes the message, prefixed with the
 * current Date text, under the given tag, but only while the static enabled flag holds. The flag
 * is set once when the class loads, by comparing this class's simple name with a fixed literal.
 */
package com.ralvivan;

import android.util.Log;

import java.util.Date;

public class DslLogger {
    private static boolean enabled = false;

    static {
        enabled = "LogXdslBase".equals(DslLogger.class.getSimpleName());
    }

    public static void printAssert(String tag, String msg) {
        if (enabled) {
            Log.println(Log.ASSERT, tag, new Date().toString() + msg);
        }
    }


    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, new Date().toString() + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, new Date().toString() + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, new Date().toString() + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, new Date().toString() + msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, new Date().toString() + msg);
        }
    }
}
