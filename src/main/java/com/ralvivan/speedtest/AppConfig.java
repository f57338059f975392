/*
 * Holds compile-time build settings as static constants: the debug switch, build type, flavor,
 * version code and name, and an update action string.
 */
package com.ralvivan.speedtest;

public final class AppConfig {
    public static final boolean debug = false;

    public static final String buildType = "release";

    public static final String flavor = "";

    public static final int versionCode = 3;

    public static final String versionName = "1.3.1";

    public static final String updateAction = "com.ralvivan.speedtest.update";

}
