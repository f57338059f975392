/*
 * Background thread that raises ONU_RUN_TIME_CAUTION each time the ONU's running time reaches a
 * multiple of a caution interval. It checks every 5 s until requestStop is called.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.support.util.LogUtil;

public class OnuRunTimeMonitor extends Thread {
    private static final String TAG = OnuRunTimeMonitor.class.getSimpleName();
    private static final int DEFAULT_CAUTION_INTERVAL = 15 * 60 * 1000;
    private int cautionMinutes = 0;
    private boolean stopped = false;
    private OnuListener listener = null;
    private long startTime = 0;

    public OnuRunTimeMonitor(OnuListener notify, int time, long startDate) {
        listener = notify;
        LogUtil.debug(TAG, "ONU 运行时长：" + time);
        // time is in milliseconds. Values under 1 minute, or of 40 minutes or more, fall back to
        // 15 minutes. The result is then turned into whole minutes, so 600000 becomes 10.
        if (time < 60 * 1000 || time >= 40 * 60 * 1000)
            cautionMinutes = DEFAULT_CAUTION_INTERVAL;
        else
            cautionMinutes = time;

        // 把ONU提示时间转换为分钟
        cautionMinutes /= 60 * 1000;

        // 设置开始工作时间
        startTime = startDate;

    }

    @Override
    public void run() {
        LogUtil.debug(TAG, "Thread starting..............");
        stopped = false;
        boolean bCaution = true;
        long timeDiff = 0;
        while (!stopped) {
            // Elapsed whole minutes, raised to 1 during the first minute so the modulo below is
            // never taken of 0.
            timeDiff = (System.currentTimeMillis() - startTime) / (60 * 1000);
            if (timeDiff < 1)
                timeDiff = 1;
            LogUtil.debug(TAG, "timeDiff:" + timeDiff + ",mCurOnuCautionTImes:" + cautionMinutes);
            long mod = timeDiff % cautionMinutes;
            // bCaution starts true and is cleared only during a minute that is not a multiple. The
            // caution therefore fires once per multiple rather than on every 5 s check within that
            // minute; with 10 it fires at minute 10, again at 20, and so on.
            if (mod == 0 && !bCaution) {
                if (listener != null) {
                    LogUtil.debug(TAG, "运行时长到达提醒时间");
                    listener.onChange(OnuListener.OnuEvent.ONU_RUN_TIME_CAUTION, true);
                    bCaution = true;
                }

            } else if (mod > 0) {
                bCaution = false;
            }

            try {
                LogUtil.debug(TAG, "检查是否到提醒时间。。。。");
                sleep(5 * 1000);
            } catch (InterruptedException e) {
                // 只由停止标志结束循环
            }
        }
        LogUtil.debug(TAG, "退出线程..........");
    }

    public void requestStop() {
        stopped = true;
    }

}
