package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.ralvivan.speedtest.AppConfig;
import com.ralvivan.support.util.DeviceInfo2;

/**
 * 应用设置的保存与读取（与ConstTool共用"YaXin"设置文件），以及按键防重复
 */
public class Preferences {

    private static final String FILE_NAME = "YaXin";

    /**
     * 同一按键两次被接受的最短间隔
     */
    public static final long KEY_INTERVAL = 500;

    private static final SparseArray<Long> lastKeyTime = new SparseArray<Long>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * 防止按键连击：该按键在最近KEY_INTERVAL毫秒内未被接受过时返回true
     */
    public static synchronized boolean isKeyAllowed(int keyId) {
        long now = System.currentTimeMillis();
        Long last = lastKeyTime.get(keyId);
        if (last != null && now - last < KEY_INTERVAL) {
            return false;
        }
        lastKeyTime.put(keyId, now);
        return true;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) {
                return pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AppConfig.versionName;
    }

    public static String getMeid(Context context) {
        return DeviceInfo2.getMeid();
    }
}
