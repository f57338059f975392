/*
 * Runs an optical power test over the Bluetooth link and watches for a missing reply.
 * startOpticalTest prepares the connection, stores the callback, sends the wavelength command and
 * starts a one-second polling timer. Every command sent records its send time, and the timer
 * reports a timeout once five seconds pass since the latest send. OpticalEventHandler acknowledges
 * each measurement, which also resets that send time, and on a stop reply releases the connection
 * and cancels the timer.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class OpticalPowerManager {

    public static String TAG = "BasePonManager";
    /**
     * These three fields are written both by the sending methods and by the Timer thread.
     */
    private static long elapsedMillis = 0;
    private static long sendTime = 0;
    private static long nowTime = 0;
    private static Timer timer;
    /**
     * Shared by the timer task and the event handler; both dereference it without a null check.
     */
    public static SpeedTestOpenApi.OpticalPowerResultCallback callback;
    /**
     * Read only when startTimeoutTimer is called, so a change affects the next test, not a timer
     * already running.
     */
    public static int timeoutMillis = 5000;

    public static boolean startOpticalTest(SpeedTestOpenApi.OpticalParamWaveLength param, SpeedTestOpenApi.OpticalPowerResultCallback callback) {
        if (param == null || callback == null) {
            throw new IllegalArgumentException();
        }
        BtConnection.connection.prepare();
        OpticalPowerManager.callback = callback;
        //创建光功率测试指令
        byte[] sendOpticaldata = OpticalCommandBuilder.buildWaveLengthCommand(param);
        //记录当前发送指令时间
        sendTime = BtSpeedTestManager.sendOrder(sendOpticaldata);
        nowTime = sendTime;
        //超时轮询服务
        startTimeoutTimer(timeoutMillis);
        return true;
    }

    /**
     * Only sends the query command; the connection and timer stay active until the stop reply
     * (case 9) or a timeout.
     */
    public static boolean stopOpticalTest() {
        byte[] sendQuerydata = OpticalCommandBuilder.buildPonQueryCommand();
        sendTime = BtSpeedTestManager.sendOrder(sendQuerydata);
        nowTime = sendTime;

        Log.e(TAG, "光功停止指令下发");
        return true;
    }


    public static void onTestDataReceived() {
        byte[] sendReclaimdata = OpticalCommandBuilder.buildPonControlCommand(1);
        sendTime = BtSpeedTestManager.sendOrder(sendReclaimdata);
        nowTime = sendTime;
        Log.e(TAG, "回复收到光功测试数据");
    }

    public static void startTimeoutTimer(int maxTime) {

        // A running timer is kept, so a second start keeps the first maxTime and does not
        // reschedule.
        if (timer == null) {
            int delay = 0;
            int period = 1000;
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    LogUtil.verbose(TAG, "计时器计时");
                    nowTime = System.currentTimeMillis();
                    elapsedMillis = nowTime - sendTime;
                    // Example: last send at 10000 ms; ticks at 11000..14000 give elapsed below
                    // 5000, the tick at 15000 gives 5000 and fires. The flag ensures one timeout
                    // report; once set, later ticks skip this branch.
                    if (!SpeedTestManager.timedOut && elapsedMillis >= maxTime) {
                        SpeedTestManager.timedOut = true;
                        LogUtil.error(TAG, "通讯超时");
                        stopTimeoutTimer();
                        BtConnection.connection.release();
                        callback.onRevState(77,"timeout");
                    }
                }
            };
            timer.schedule(task, delay, period);
        }
    }

    public static void stopTimeoutTimer() {

        // A cancelled java.util.Timer cannot schedule again, so it is nulled to let
        // startTimeoutTimer build a new one.
        if (timer != null) {
            LogUtil.verbose(TAG, "计时器关闭");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public static class OpticalEventHandler extends SpeedTestManager2.EventHandler {

        @Override
        public void handleEvent(int arg1, int arg2, int arg3, Object obj) {
            switch ((byte) arg1) {
                case 8:
                    // Acknowledging first resets sendTime, so a steady stream of values keeps the
                    // timeout from firing.
                    onTestDataReceived();
                    callback.onRevOpticalPowerValue((SpeedTestOpenApi.PonValueBean)obj);
                    callback.onRevState(75,"光功测试中...");
                    break;
                case 9:
                    BtConnection.connection.release();
                    stopTimeoutTimer();
                    // Code 76 marks a normal stop, 75 an incoming value and 77 the timeout.
                    callback.onRevState(76,"光功测试停止");
                    break;
                default:
                    break;
            }
        }
    }


}
