/*
 * Runs a speed test session with a device reached over a serial port. startSpeedTest powers the
 * device on and opens a SerialPortTransport. Frames from the transport pass through MessageRelay
 * to a ProtocolDispatcher and then into ReportHandler, which either answers the device (MEID,
 * time) or forwards results to the static UI callback. Commands go out through sendOrder, which
 * resets startTime so that a static Timer, checking once a second, can report a timeout when the
 * exchange stays quiet too long. The handler, relay and timer share static state, so
 * startSpeedTest must run before the command methods or cancel.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.LogUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过串口与光猫通信的测速管理类
 * see {@link SpeedTestManager2}
 */
public class OnuSpeedTestManager extends SpeedTestManager2 {
    private static final String TAG = "BananaM2plusONUSpeedTestManager";
    /**
     * Only one timeout timer is tracked at a time, and stopTimer cancels whichever one is stored
     * here.
     */
    private static Timer timer;

    /**
     * ReportHandler, the relay and the timer task all reach the live manager through this field,
     * so it must point at the instance whose dataChannel is open.
     */
    private static OnuSpeedTestManager instance3 = null;
    private static SpeedTestOpenApi.UICallback uiCallback = null;

    /**
     * startTime marks the last send or intermediate result, and the timer measures elapsed time
     * from it, not from the session start.
     */
    private static long startTime = 0;
    private static long lastActiveTime = 0;
    private static long elapsedTime = 0; // 通讯过程经过时间

    /**
     * 180000 ms is three minutes, used for power-up, network configuration, speed tests and
     * isRunning.
     */
    public static int timeoutMs = 180000;// 通讯超时时间
    /**
     * 10000 ms applies only to startTestWithJson.
     */
    public static int commTimeoutMs = 10000; // 单次测试通讯超时时间
    /**
     * Stays -1 until a module property report sets it from arg1. While it is -1, cancel skips the
     * heartbeat and countdown. The value 510000 turns on rating text in results.
     */
    public static int testMode = -1;
    private DeviceController serialPort;
    private TestEventListener protocolHandler = null;

    /**
     * Each call builds a fresh manager and makes it the instance that the static relay, handler
     * paths and timer use.
     */
    public static SpeedTestManager2 getInstance() throws IOException {
        if (instance3 != null) {
            instance3 = null;
        }
        instance3 = new OnuSpeedTestManager();
        LogUtil.error("BananaM2plusONUSpeedTestManager", "原来没有重新生成mBananaM2plusONUSpeedTestManager");
        return instance3;
    }

    /**
     * Field initializers run before this body, including reportHandler, listener and dataChannel
     * declared further down, so the dispatcher receives a non-null handler.
     */
    public OnuSpeedTestManager() throws IOException {
        this.protocolHandler = new ProtocolDispatcher(reportHandler);
    }

    /**
     * Turns dispatcher events into replies to the device or calls on the static uiCallback, and
     * stops the timeout timer when an exchange ends.
     */
    public class ReportHandler extends EventHandler {

        @Override
        public void handleEvent(int what, int arg1, int arg2, Object obj) {
            // Only the low eight bits of what are compared, so codes above 127 appear as
            // negatives: 0xA5 is -91, 0xA9 is -87, 0xA6 is -90, 0xA8 is -88 and 0xC1 is -63.
            switch ((byte) what) {
                /**
                 * 发送meid
                 */
                case 14:
                    sendMeid();
                    break;
                /**
                 * 发送系统时间
                 */
                case -63:
                    sendTime();
                    break;
                /**
                 * 停止计时并上报信息
                 */
                case -91:
                    stopTimer();
                    uiCallback.ReportTest(116, (String) obj);
                    break;
                /**
                 * 模块属性上报
                 */
                case -87:
                    stopTimer();
                    // Once this is set, cancel sends a heartbeat and waits before powering off.
                    testMode = arg1;
                    SpeedModuleInfo mModuleInfo = (SpeedModuleInfo) obj;
                    uiCallback.speedModulePropertyReport(mModuleInfo);
                    break;

                /**
                 * 网络参数配置上报
                 */
                case -90:
                    stopTimer();
                    // Success is reported as 114 and every failure as 115 with a reason, so an
                    // unknown arg1 gets the generic failure text.
                    if (arg1 == 0x01) {
                        uiCallback.ReportTest(114, null);
                    } else if (arg1 == 0x13) {
                        uiCallback.ReportTest(115, "参数配置有误");
                    } else if (arg1 == 0x11) {
                        uiCallback.ReportTest(115, "用户名密码错误");
                    } else if (arg1 == 0x12) {
                        uiCallback.ReportTest(115, "网络不通");
                    } else {
                        uiCallback.ReportTest(115, "网络配置失败");
                    }
                    break;

                /**
                 * 上报空的测速结果，停止解析和计时
                 */
                case -88:
                    uiCallback.speedTestResultReport(168, new SpeedTestResultHolder(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null));
                    // Goes through the static instance3 rather than this handler's own manager, so
                    // the paused channel is the one getInstance created last.
                    instance3.dataChannel.pauseParsing();
                    stopTimer();
                    break;

                /**
                 * 测速结果上报
                 */
                case 12:
                    int teststate = arg1;
                    if (teststate != 0) {
                        // arg1不为0时，为测速结束
                        instance3.dataChannel.pauseParsing();
                        stopTimer();
                    } else {
                        // arg1为0的时候是测试结果中间结果，仍然需要继续解析，计时清零
                        startTime = System.currentTimeMillis();
                        lastActiveTime = startTime;
                    }
                    SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
                    // other starts as an empty string, so results outside mode 510000, or with
                    // ratings outside 0 to 5, reach the UI with empty text.
                    SpeedTestResultHolder speedTestResultTemp = new SpeedTestResultHolder(STRBean.currentSpeed,
                            STRBean.downPeakSpeed, STRBean.downAvgSpeed, STRBean.downMinSpeed, STRBean.assessSpeed,
                            STRBean.bandWidth, new String());
                    speedTestResultTemp.cpuRate = STRBean.cpuRate;
                    speedTestResultTemp.memoryRate = STRBean.memoryRate;

                    // other must be a String here, and a non-numeric value makes parseInt throw
                    // NumberFormatException out of handleEvent.
                    if ((!((String) STRBean.other).equals("")) && testMode == 510000) {
                        int evaluate = Integer.parseInt((String) STRBean.other);
                        if (evaluate == 0) {
                            speedTestResultTemp.other = "很好";
                        } else if (evaluate == 1) {
                            speedTestResultTemp.other = "好";
                        } else if (evaluate == 2) {
                            speedTestResultTemp.other = "较好";
                        } else if (evaluate == 3) {
                            speedTestResultTemp.other = "一般";
                        } else if (evaluate == 4) {
                            speedTestResultTemp.other = "偏慢";
                        } else if (evaluate == 5) {
                            speedTestResultTemp.other = "无评估";
                        }
                    }
                    // arg1 is passed through, so the UI can tell an intermediate result (0) from a
                    // final one.
                    uiCallback.speedTestResultReport(arg1, speedTestResultTemp);
                    break;
                case 0:
                    uiCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.error(TAG, "告诉界面升级");
                    stopTimer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 向外发送消息的处理类
     */
    private ReportHandler reportHandler = new ReportHandler();

    /**
     * Deliver messages to protocolDispatcher
     */
    public static class MessageRelay implements FrameListener {
        /**
         * Because the relay is static, it forwards to instance3's dispatcher at call time, not to
         * the manager that created it.
         */
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            instance3.protocolHandler.onMessage(what, arg1, arg2, obj);
        }
    }

    private MessageRelay listener = new MessageRelay();

    /**
     * Built with the relay, so every frame the transport delivers enters the dispatcher chain.
     */
    private SerialPortTransport dataChannel = new SerialPortTransport(listener);

    /**
     * 开始走完测速流程
     */
    @Override
    public boolean startSpeedTest(final SpeedTestOpenApi.UICallback uiCallback) {
        // Stored statically so that ReportHandler and the timer task can report without a
        // reference to this manager.
        OnuSpeedTestManager.uiCallback = uiCallback;
        // 生成线程
        Thread tttt = new Thread() {
            @Override
            public void run() {
                // Runs on a new thread, so the method returns false at once, before the port is
                // open.
                serialPort = DeviceController.getInstance();

                LogUtil.verbose(TAG, "给猫加电，串口打开");
                serialPort.openPort();
                serialPort.powerOn();
                try {
                    // Gives the device 100 ms after power-on before the transport opens.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtil.verbose(TAG, "串口打开，开始接收串口过来数据");
                dataChannel.open(serialPort);
                LogUtil.verbose(TAG, "界面回调赋值，界面可接收数据");

                // Both timestamps are set just before the timer starts, so the first check
                // measures from this moment.
                lastActiveTime = System.currentTimeMillis();
                startTime = lastActiveTime;

                startTimeoutTimer(timeoutMs, 0x00A9);
            }
        };
        tttt.start();
        return false;
    }

    /**
     * 为了计算倒计时一次的一个state
     */
    public boolean countdownFinished = false;

    /**
     * 开启一个倒计时
     *
     * @param totaltime
     */
    public synchronized void startCountdown(final int totaltime) {
        // Sends a heartbeat, starts a thread that waits totaltime minus 2 seconds before setting
        // countdownFinished, and blocks the caller 2 seconds. With 10, the thread waits 8 s after
        // the caller's 2 s.
        if (testMode != -1) {
            byte[] buildHeartbeatOrder = OrderBuilder.buildHeartbeatOrder();
            sendOrder(buildHeartbeatOrder);
            Thread thread = new Thread() {
                public void run() {
                    // A totaltime of 2 or less skips the loop, so the flag is set almost at once.
                    for (int count = 0; count < (totaltime - 2); count++) {
                        LogUtil.error(TAG, "计时" + (count + 1) + "s");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    countdownFinished = true;
                    LogUtil.error(TAG, "计时时间到，可以断电");
                }

            };
            thread.start();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Polls once a second and gives up after totaltime polls, so it returns within roughly
     * totaltime seconds even if the flag never becomes true. It returns at once while testMode is
     * -1.
     */
    public void waitCountdown(int totaltime) {
        if (testMode != -1) {
            int count = 0;
            while (!countdownFinished) {
                if (count >= totaltime) {
                    return;
                }
                count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 与猫断开连接必须做的处理
     * 1.开始倒计时
     * 2.关闭读写串口的线程
     * 3.关闭定时器
     * 4.关闭电源
     * 5.关闭串口
     * 6.告知上层已经完成
     */
    @Override
    public boolean cancel() {
        // 先下发心跳并倒计时10s，等倒计时结束后再断电
        startCountdown(10);
        dataChannel.close();
        // The reset clears a true left by an earlier cancel. It runs 2 s into the countdown,
        // before the new thread can set the flag after its 8 s, so waitCountdown waits for the
        // current thread.
        countdownFinished = false;
        stopTimer();
        waitCountdown(10);
        // serialPort is assigned on startSpeedTest's thread, so cancel requires that thread to
        // have run.
        serialPort.powerOff();
        serialPort.closePort();
        LogUtil.error(TAG, "倒计时到时，断电");
        uiCallback.powerOffReport();
        ProtocolDispatcher.current = null;
        return true;
    }

    @Override
    public boolean startTestWithJson(JSONObject jsonParam) {
        // The earlier timer is stopped before the reply goes out, so only the commTimeoutMs timer
        // runs afterward.
        stopTimer();
        JSONObject jsonStartTestObject = new JSONObject();
        try {
            jsonStartTestObject.put("param", jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = OrderBuilder.buildReplyOrder(jsonStartTestObject.toString());
        sendOrder(ordermeid);
        startTimeoutTimer(commTimeoutMs, 0x000c);
        return false;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * 设置网络配置命令
     */
    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate param) throws Exception {
        // Parsing is resumed because a timeout, an empty result or a final result pauses it.
        dataChannel.resumeParsing();
        stopTimer();
        int protocolType = 0x00A6;
        JSONObject jsonSetNetParamObject = new JSONObject();
        // Chooses the mode by the config's runtime type: 0xC2 with no extra fields, 0xC3 with
        // PPPoE name and password, or 0xC1 with the static IP fields. Any other type sends an
        // empty param object.
        if (param instanceof SpeedTestConfig) {
            jsonSetNetParamObject.put("networkMode", "0xC2");
        } else if (param instanceof SpeedTestConfig2) {
            jsonSetNetParamObject.put("networkMode", "0xC3");
            jsonSetNetParamObject.put("pppoeName", ((SpeedTestConfig2) param).username);
            jsonSetNetParamObject.put("pppoePassword", ((SpeedTestConfig2) param).password);
        } else if (param instanceof StaticIpSpeedTestConfig) {
            jsonSetNetParamObject.put("networkMode", "0xC1");
            jsonSetNetParamObject.put("staticIp", ((StaticIpSpeedTestConfig) param).ipAddress);
            jsonSetNetParamObject.put("staticMask", ((StaticIpSpeedTestConfig) param).subnetMask);
            jsonSetNetParamObject.put("staticGateway", ((StaticIpSpeedTestConfig) param).gateway);
            jsonSetNetParamObject.put("staticDns", ((StaticIpSpeedTestConfig) param).dnsServer);
        }
        JSONObject sendParamObject = new JSONObject();
        sendParamObject.put("param", jsonSetNetParamObject);
        byte[] reviseOrder = OrderBuilder.buildRevisionOrder(sendParamObject.toString());
        boolean flag = sendOrder(reviseOrder);
        // sendOrder has already reset startTime, so the timeout window begins at this send.
        startTimeoutTimer(timeoutMs, protocolType);
        return flag;
    }

    /**
     * 开始测试
     */
    @Override
    public boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean param) throws JSONException {
        dataChannel.resumeParsing();
        stopTimer();
        boolean flag;
        int protocolType = 0x000c;
        JSONObject jsonStartTestObject = new JSONObject();
        JSONObject sendParamObject = new JSONObject();
        // fFTestOrder must be a JSON object string, and invalid text throws JSONException to the
        // caller before anything is sent.
        jsonStartTestObject = new JSONObject(param.fFTestOrder);
        sendParamObject.put("param", jsonStartTestObject);
        byte[] buildSpeedTestOrder = OrderBuilder.buildSpeedTestOrder(sendParamObject.toString());
        flag = sendOrder(buildSpeedTestOrder);
        startTimeoutTimer(timeoutMs, protocolType);
        return flag;
    }

    @Override
    public boolean isRunning() {
        // Sends an info order and restarts the timer. It uses dataChannel.send rather than
        // sendOrder, so startTime is unchanged and the new timer counts from the last sendOrder or
        // intermediate result.
        stopTimer();
        byte[] buildInfoOrder = OrderBuilder.buildInfoOrder();
        boolean send = dataChannel.send(buildInfoOrder);
        startTimeoutTimer(timeoutMs, 0x000c);
        return send;
    }

    /**
     * 销毁掉这个对象
     */
    @Override
    public boolean startProcess(SpeedTestOpenApi.ProcessEnum Type) {
        // Type is ignored. Once both statics are cleared, getInstance must run again before the
        // relay, handler or timer task can reach a manager.
        instance3 = null;
        SpeedTestManager2.instance = null;

        LogUtil.error("mBananaM2plusONUSpeedTestManager销毁了");
        return true;
    }

    /**
     * 发送当前时间信息
     */
    private void sendTime() {
        JSONObject jsonTimeObject = new JSONObject();
        Date date = new Date();
        // Formats the local time as 14 digits with no separators, from year down to seconds.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(date);
        JSONObject sendParamObject = new JSONObject();
        try {
            jsonTimeObject.put("time", time);
            sendParamObject.put("param", jsonTimeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] buildTimeOrder = OrderBuilder.buildTimeOrder(sendParamObject.toString());
        sendOrder(buildTimeOrder);
    }

    /**
     * 发送设备MEID
     */
    private void sendMeid() {
        JSONObject jsonMeidObject = new JSONObject();
        String IMEI;
        JSONObject sendParamObject2 = new JSONObject();
        // The identifier comes from DeviceInfo2.getImei but is sent under the key meid.
        IMEI = DeviceInfo2.getImei();
        try {
            jsonMeidObject.put("meid", IMEI);
            sendParamObject2.put("param", jsonMeidObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = OrderBuilder.buildQueryOrder(sendParamObject2.toString());
        sendOrder(ordermeid);
    }

    // 向dataChannel发送数据
    private boolean sendOrder(byte[] data) {

        // Resetting both timestamps after every send restarts the timeout window, so the timer
        // measures quiet time since the last command.
        boolean send = dataChannel.send(data);
        lastActiveTime = System.currentTimeMillis();
        startTime = lastActiveTime;
        return send;
    }

    /**
     * 通讯超时定时器，每秒检查一次，超时后通知界面、停止解析并关闭定时器
     */
    public static void startTimeoutTimer(final int maxtime, final int orderType) {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtil.verbose(TAG, "计时器计时");
                // The first check runs immediately and then once a second. With maxtime 10000 and
                // a send at time t, the check at t+10 s finds elapsed 10000 and reports, so a
                // timeout fires within about a second after the limit.
                lastActiveTime = System.currentTimeMillis();
                elapsedTime = lastActiveTime - startTime;
                if (elapsedTime >= maxtime) {
                    uiCallback.ReportTest(0xE1, "timeout");
                    if (orderType == 0x00A9) {
                    }
                    // After a timeout, parsing pauses and the task cancels its own timer.
                    // configureNetwork and startSpeedTestWithConfig resume parsing on the next
                    // command.
                    instance3.dataChannel.pauseParsing();
                    Log.e(TAG, "通讯超时");
                    stopTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }


    /**
     * 停止定时器
     */
    public static void stopTimer() {
        // Does nothing when no timer is stored, so callers may invoke it repeatedly. Nulling the
        // field lets startTimeoutTimer store a new one.
        if (timer != null) {
            Log.v(TAG, "计时器关闭");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
