package com.ralvivan;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 测速日志：带时间戳写入应用私有目录下的测速日志文件，并输出到logcat
 */
public class Logger {
    public static final String TAG = "SpeedLog";
    public static final String FILE_NAME = "speedtest.log";

    private static File logFile = null;

    /**
     * 指定日志文件所在目录（通常为应用的files目录）
     */
    public static synchronized void init(File dir) {
        logFile = new File(dir, FILE_NAME);
    }

    public static synchronized File getLogFile() {
        if (logFile == null) {
            Application app = currentApplication();
            if (app != null) {
                init(app.getFilesDir());
            }
        }
        return logFile;
    }

    public static synchronized void log(String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg;
        Log.i(TAG, line);
        File f = getLogFile();
        if (f == null) {
            return;
        }
        FileWriter w = null;
        try {
            w = new FileWriter(f, true);
            w.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log failed: " + e.getMessage());
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    // tagged logcat output, as the xDSL modem servers and parsers call it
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

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
