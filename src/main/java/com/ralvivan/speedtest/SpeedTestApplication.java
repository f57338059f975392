/*
 * Application entry point that turns usage tracking on before the framework's own application
 * setup runs.
 */
package com.ralvivan.speedtest;

import android.app.Application;

import com.ralvivan.UsageTracker;

public class SpeedTestApplication extends Application {

    @Override
    public void onCreate() {
        UsageTracker.setEnabled(true);
        super.onCreate();
    }
}
