/*
 * Polls the ONU with one heartbeat command on a background thread and raises ONU_HEART_STOP after
 * three checks in a row have failed. Each non-empty result goes to the overridable
 * onHeartbeatResult hook and resets the failure count. An empty result, a thrown exception or a
 * missing executor each count as a failure. requestStop, or an interrupt during a wait, ends the
 * loop without any event.
 */
package com.ralvivan.support.onu.onumain;

import android.util.Log;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.util.Map;

public abstract class HeartbeatThread extends Thread {
    private static final String TAG = HeartbeatThread.class.getSimpleName();
    private static final int HEARTBEAT_INTERVAL = 5 * 1000;
    private OnuCmdExecutor cmdExecutor = null;
    private boolean stopped = false;
    protected OnuListener listener = null;
    private BeanOnuCmd heartbeatCmd = null;
    private int maxFailedTimes = 3;


    /**
     * A bad command is rejected before a null executor is checked. A null listener is accepted,
     * but then no stop event is sent.
     */
    public HeartbeatThread(OnuListener notify, OnuCmdExecutor cmdExec, BeanOnuCmd cmd) throws Exception {
        if (cmd == null || cmd.getCmdParser() == null || cmd.getCmdComb() == null)
            throw new Exception(
                    "心跳命令异常");

        heartbeatCmd = cmd;

        if (cmdExec == null)
            throw new Exception(
                    "心跳通信连接器异常");
        cmdExecutor = cmdExec;

        if (notify != null)
            listener = notify;
    }

    @Override
    public void run() {
        LogUtil.info(TAG, "心跳开始");

        stopped = false;
        int heart_failed_times = 0;// 心跳失败次数
        while (!stopped && !this.isInterrupted()) {
            // 心跳监听
            if (heart_failed_times >= maxFailedTimes && listener != null) {
                listener.onChange(OnuListener.OnuEvent.ONU_HEART_STOP, true);
                break;
            }

            Map<String, Object> res = null;
            if (cmdExecutor != null) {
                try {
                    res = cmdExecutor.execCmd(heartbeatCmd, null);
                    // Only a non-empty map counts as success, which earns the full 5 s wait; after
                    // each failure the command is retried after 1.5 s.
                    if (res != null && res.size() > 0) {
                        onHeartbeatResult(res);
                        heart_failed_times = 0;
                        // The map is cleared once the hook returns, so a subclass must copy any
                        // values it keeps.
                        res.clear();
                    } else {
                        heart_failed_times++;
                    }
                } catch (Exception e) {
                    heart_failed_times++;
                }
            } else {
                heart_failed_times++;
            }

            try {
                if (heart_failed_times == 0) {
                    // 心跳间隔设为5秒
                    sleep(HEARTBEAT_INTERVAL);
                } else {
                    LogUtil.error(TAG, "心跳失败次数-->" + heart_failed_times);
                    // On the third straight failure the wait is skipped, so the next pass reaches
                    // the stop check at once: fail, 1.5 s, fail, 1.5 s, fail, then ONU_HEART_STOP.
                    if (heart_failed_times == maxFailedTimes)
                        continue;

                    sleep(1500);
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the thread quietly, without ONU_HEART_STOP.
                break;
            }
        }
        LogUtil.info(TAG, "心跳结束");
    }

    public void requestStop() {
        Log.e(TAG, "发出停止心跳命令");
        stopped = true;
    }

    protected void onHeartbeatResult(Map<String, Object> res) {
    }
}
