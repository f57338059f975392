// Stand-in for the analytics SDK (Umeng-style MobclickAgent) the app reported sessions to.
// It sends nothing: it only counts sessions and the time spent per screen in its own state.
package com.ralvivan;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UsageTracker {

    private static boolean enabled = false;
    private static int sessions = 0;
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();
    private static final Map<String, Long> usageMillis = new HashMap<String, Long>();

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void onResume(Context context) {
        if (!enabled || context == null) {
            return;
        }
        sessions++;
        resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        if (!enabled || context == null) {
            return;
        }
        String key = context.getClass().getName();
        Long start = resumedAt.remove(key);
        if (start != null) {
            Long used = usageMillis.get(key);
            usageMillis.put(key, (used == null ? 0 : used) + System.currentTimeMillis() - start);
        }
    }

    public static synchronized int getSessionCount() {
        return sessions;
    }

    public static synchronized long getUsageMillis(String screen) {
        Long used = usageMillis.get(screen);
        return used == null ? 0 : used;
    }
}
