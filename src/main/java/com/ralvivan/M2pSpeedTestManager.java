/*
 * Drives a speed-test device over a socket transport on a fixed port: commands are wrapped as
 * {"param":{...}} JSON, framed by CommandFrameBuilder and sent, and replies are reported to a
 * static UI callback. Incoming frames go from ForwardingHandler through the protocol held by
 * instance5 to MessageHandler.handleEvent, which turns event codes into callback reports. A static
 * one-second timeout timer compares the shared lastSendTime and lastActiveTime stamps and reports
 * a timeout. Once the device reports its properties, a 7-second heartbeat and a watchdog that
 * reconnects after 10 silent seconds start. Replies are forwarded only to the instance made by
 * recreate().
 */
package com.ralvivan;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速管理类
 */
public class M2pSpeedTestManager extends SpeedTestManager2 {

    public static String TAG = "M2pBoxSpeedTestManager";

    /**
     * Also the guard in startThreads: while it is non-null, a repeated property event starts no
     * second pair of threads.
     */
    private KeepAliveThread keepAliveThread;
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;
    private WatchdogThread watchdogThread;


    /**
     * Set in the constructor to a ProtocolDispatcher around messageHandler; ForwardingHandler
     * reaches it through instance5.
     */
    private TestEventListener protocol = null;
    private final static int PORT = 15566;

    private final static String DEFAULT_IP = "192.168.2.2";
    private final static String DEFAULT_NETMASK = "255.255.255.0";

    /**
     * The only instance that ForwardingHandler forwards to. Only recreate() sets it and only
     * startProcess() clears it.
     */
    private static M2pSpeedTestManager instance5 = null;

    /**
     * Read by ForwardingHandler, MessageHandler and the timeout task without a null check, so
     * startSpeedTest must have stored it before any reply or timeout arrives.
     */
    private static SpeedTestOpenApi.UICallback callback = null;
    /**
     * Stamped by sendBytes after each framed command. The timeout task measures from it.
     */
    private static long lastSendTime = 0;
    /**
     * Set equal to lastSendTime on each send and each received event; the timeout task treats
     * equality as "restamp with now".
     */
    private static long lastActiveTime = (0);
    private static long idleDuration = 0;
    /**
     * Stamped on every handled event. The watchdog compares it with idleTimeout to decide when to
     * reconnect.
     */
    private static long lastReceiveTime;

    /**
     * At most one timer exists at a time, because startTimeoutTimer cancels the previous one
     * before creating another.
     */
    private static Timer timeoutTimer;

    /**
     * 180 s in milliseconds. This is the maxtime that every startTimeoutTimer call in this class
     * passes.
     */
    public static int timeLimit = 180 * 1000;
    public static int waitTime = 10 * 1000;

    /**
     * Stays -1 until event -87 stores the device's arg1. startCountdown and waitForCountdown do
     * nothing while it is -1. The values 510000 and 320000 select how evaluation codes are worded.
     */
    public static int productType = -1;

    private static int CHANNEL_CLOSED = 0;
    public static int CHANNEL_OPEN = 1;

    public static int channelState = CHANNEL_CLOSED;

    Handler mainHandler;

    /**
     * Must be declared before connection: field initializers run in order, so the SocketTransport
     * below would otherwise be given a null listener.
     */
    private ForwardingHandler handler = new ForwardingHandler();
    private M2pSpeedTestManager.MessageHandler messageHandler;
    private SocketTransport connection = new SocketTransport(handler, PORT);
    /**
     * Set true by startThreads. stopThreads resets it only when a heartbeat timer existed.
     */
    boolean running = false;                                // Flag to control the watchdog loop
    boolean started = false;
    boolean stopped = false;

    /**
     * Silence limit for the watchdog, in milliseconds (10 s).
     */
    long idleTimeout = 10 * 1000;

    /**
     * 是否可以断电
     */
    public boolean testTimeUp = false;

    /**
     * new Handler() binds to the calling thread's Looper, so construction needs a thread with a
     * Looper; the watchdog later posts reconnects to it. messageHandler is built first because the
     * dispatcher wraps it.
     */
    public M2pSpeedTestManager() throws IOException {
        Log.v(TAG, "TCP服务起");
        this.mainHandler = new Handler();

        this.messageHandler = new MessageHandler();
        this.protocol = new ProtocolDispatcher(messageHandler);
    }

    /**
     * 重新生成BananaM2plusSpeedTestManager示例
     *
     * @return 新生成的实例
     */
    public static SpeedTestManager2 recreate() throws IOException {

        // Drops any previous reference and builds a fresh instance, which becomes the target of
        // ForwardingHandler. SpeedTestManager2.instance is not touched here.
        if (instance5 != null) {
            instance5 = null;
        }

        instance5 = new M2pSpeedTestManager();
        Log.e("", "重新生成BananaM2plusSpeedTestManager");
        return instance5;
    }

    /**
     * 开始测速
     *
     * @param uiCallback UI回调
     * @return
     */
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.UICallback uiCallback) {
        // Stores the callback at once. The channel is opened on a background thread and the call
        // returns false without waiting for the outcome.
        callback = uiCallback;

        new Thread() {
            @Override
            public void run() {

                // channelState is marked open before connection.open runs, so it records that an
                // open was attempted, not whether it succeeded.
                channelState = CHANNEL_CLOSED;
                Log.v(TAG, "通道打开");
                channelState = CHANNEL_OPEN;
                connection.open(null);

                Log.v(TAG, "界面回调赋值，界面可接收数据");
                // Making both stamps equal lets the first timeout tick restamp lastActiveTime and
                // start counting from this moment.
                lastSendTime = System.currentTimeMillis();
                lastActiveTime = lastSendTime;
                // Arms the 180 s timeout. If no later send happens, callback code 225 fires about
                // 180 s from here.
                M2pSpeedTestManager.startTimeoutTimer(M2pSpeedTestManager.timeLimit, 169);
            }
        }.start();


        return false;
    }

    /**
     * 开始计时
     *
     * @param totaltime
     */
    public synchronized void startCountdown(final int totaltime) {
        // Does nothing until the device type is known. It sends the alternate code-30 frame and
        // then counts down on a separate thread, setting testTimeUp after totaltime - 2 seconds;
        // for example, 60 gives about 58 s. When totaltime is 2 or less the loop is skipped and
        // the flag is set at once. The caller is held for a further 2 s. Because the method is
        // synchronized, concurrent callers take turns through the send and the wait.
        if (productType != -1) {
            testTimeUp = false;
            byte[] order = CommandFrameBuilder.buildCode30AltFrame();
            sendBytes(order);

            new Thread() {
                @Override
                public void run() {
                    int currentTime = 0;
                    // An InterruptedException is only logged, so interrupting this thread does not
                    // end the countdown.
                    while (currentTime < totaltime - 2) {
                        currentTime++;
                        Log.e(TAG, "计时" + currentTime + "s");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    testTimeUp = true;
                    Log.e(TAG, "计时时间到，可以断电");
                }
            }.start();

            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 等待计时结束
     *
     * @param totaltime
     */
    public void waitForCountdown(int totaltime) {
        // Polls once a second for at most totaltime seconds and returns early once
        // startCountdown's thread sets testTimeUp. For example, after startCountdown(60),
        // waitForCountdown(60) returns after about 58 polls.
        if (productType != -1) {

            int count = 0;
            while (!testTimeUp && count < totaltime) {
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
     * 停止测速
     *
     * @return
     */
    @Override
    public boolean cancel() throws IOException {
        // Sends the code-30 frame straight through connection, bypassing sendBytes, so the timeout
        // stamps are unchanged. It returns true whenever no exception is thrown, whatever send
        // itself returns.
        boolean flag = false;
        try {
            byte[] bytes = CommandFrameBuilder.buildCode30Frame();
            connection.send(bytes);
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * The branches are tested in order and the first matching config type wins: plain (0xC2, no
     * extra fields), PPPoE (0xC3, with credentials) or static IP (0xC1, with address fields). Any
     * other type sends an empty param object. The device's answer comes back as event -90.
     */
    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate param) throws Exception {
        boolean flag;
        JSONObject jsonSetNetParamObject = new JSONObject();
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
        flag = sendBytes(CommandFrameBuilder.buildSpeedTestFrame(sendParamObject.toString()));
        // The timeout is armed after the send. sendBytes has just made both stamps equal, so
        // counting starts from the send.
        startTimeoutTimer(M2pSpeedTestManager.timeLimit, 166);
        return flag;

    }

    /**
     * Cancels any pending timeout first, then sends {"param":{"meid":macstr}} and re-arms the
     * timeout. A JSONException is only logged, and whatever was built is still sent.
     */
    @Override
    public void setMac(String macstr) {
        cancelTimeoutTimer();
        JSONObject jsonMeidObject = new JSONObject();
        JSONObject sendParamObject2 = new JSONObject();
        try {

            jsonMeidObject.put("meid", macstr);
            sendParamObject2.put("param", jsonMeidObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = CommandFrameBuilder.buildMeidFrame(sendParamObject2.toString());
        sendBytes(ordermeid);
        startTimeoutTimer(M2pSpeedTestManager.timeLimit, 12);
    }

    /**
     * Sends {"param":{"time":sleepTime}} only when the builder returns a non-empty frame. No
     * timeout is armed for this command.
     */
    @Override
    public void setSleepTime(int sleepTime) {
        try {
            JSONObject mainsleepJson = new JSONObject();
            JSONObject sleeptimeJson = new JSONObject();
            byte[] sleeptimeorder;
            sleeptimeJson.put("time", sleepTime);
            mainsleepJson.put("param", sleeptimeJson);

            sleeptimeorder = CommandFrameBuilder.buildSleepFrame(mainsleepJson.toString());
            if (sleeptimeorder != null && sleeptimeorder.length > 0) {
                sendBytes(sleeptimeorder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the start payload according to which of three configuration constants CONFIG_BYTE_5
     * equals. If none matches, an empty object is sent. Missing keys in fFTestOrder throw
     * JSONException to the caller in the first two branches.
     */
    @Override
    public boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean param) throws JSONException {
        cancelTimeoutTimer();
        boolean flag;
        JSONObject jsonStartTestObject = new JSONObject();
        JSONObject sendParamObject = new JSONObject();

        if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_1) {
            // fFTestOrder must be a JSON object here. Its camelCase keys are copied under
            // lowercase names, method is fixed at 3, and upurl and accounts are added only when
            // present.
            JSONObject tempObj = new JSONObject(param.fFTestOrder);
            jsonStartTestObject.put("threadnumber", tempObj.getInt("threadNumber"));
            jsonStartTestObject.put("testtime", tempObj.getInt("testTime"));
            jsonStartTestObject.put("url", tempObj.getString("url"));
            jsonStartTestObject.put("method", 3);

            if (JsonTool.hasKey(tempObj, "upurl")) {
                jsonStartTestObject.put("upurl", tempObj.getString("upurl"));
            }
            if (JsonTool.hasKey(tempObj, "accounts")) {
                jsonStartTestObject.put("accounts", tempObj.getString("accounts"));
            }
        } else if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_2) {

            // When fFTestOrder is empty, the fields already on param are used. They must then be
            // non-null, because equals is called on them below.
            if (!param.fFTestOrder.equals("")) {

                JSONObject jsonObjectParam = new JSONObject(param.fFTestOrder);

                param.method = jsonObjectParam.getInt("method");
                param.name = jsonObjectParam.getString("name");
                param.userid = jsonObjectParam.getString("userid");
                param.urlindex = jsonObjectParam.getInt("urlindex");
                param.worksheetnum = jsonObjectParam.getString("worksheetnum");
                param.pwd = jsonObjectParam.getString("pwd");
                param.worktype = jsonObjectParam.getInt("worktype");
            }

            // Normalises the values: method outside 1–3 becomes 3, and worktype other than 0 or 1
            // becomes 0.
            if (!(param.method == 1 || param.method == 2 || param.method == 3)) {
                param.method = 3;
            }

            if ((param.worktype != 0 && param.worktype != 1)) {
                param.worktype = 0;
            }

            // Builds a command line in which each non-empty text field is shell-quoted. For
            // example, name "a'b", empty pwd, userid and worksheetnum, worktype 5, urlindex 2 and
            // method 7 give ./hxbox -n 'a'\''b' -t 0 -i 2 -m 3.
            String hxParam = "./hxbox";
            if (!param.name.equals("")) {
                hxParam += " -n " + shellQuote(param.name);


            }
            if (!param.pwd.equals("")) {
                hxParam += " -p " + shellQuote(param.pwd);

            }
            if (!param.userid.equals("")) {
                hxParam += " -u " + shellQuote(param.userid);


            }
            if (!param.worksheetnum.equals("")) {
                hxParam += " -s " + shellQuote(param.worksheetnum);
            }
            hxParam += " -t " + param.worktype +
                    " -i " + param.urlindex +
                    " -m " + param.method;


            Log.e(TAG, "hxParam ========" + hxParam);

            jsonStartTestObject.put("hxparam", hxParam);

        } else if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_3) {
            try {
                // If fFTestOrder parses as JSON, it becomes the whole payload. Otherwise the raw
                // string is sent under "zjparam".
                JSONObject jsonObjectParam = new JSONObject(param.fFTestOrder);

                jsonStartTestObject = jsonObjectParam;
            } catch (JSONException e) {
                e.printStackTrace();
                jsonStartTestObject.put("zjparam", param.fFTestOrder);
            }


        }
        
        sendParamObject.put("param", jsonStartTestObject);
        flag = sendBytes(CommandFrameBuilder.buildSpeedTestFrame(sendParamObject.toString()));
        // The result arrives as event 12, which cancels or keeps this timeout depending on the
        // reported state.
        startTimeoutTimer(M2pSpeedTestManager.timeLimit, 12);
        return flag;

    }

    /**
     * Static listener given to SocketTransport. It reaches the live manager only through the
     * static instance5 field.
     */
    public static class ForwardingHandler implements FrameListener {

        /**
         * 连接层消息回调，转交给协议处理
         *
         * @param what
         * @param arg1
         * @param arg2
         * @param obj
         */
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // Code 115 goes straight to the UI with no payload. Every other code needs both
            // instance5 and its protocol to be set; otherwise it is dropped after the diagnostic
            // logs below.
            if (what == 115) {
                callback.speedTestResultReport(115, null);
            } else {

                if (instance5 != null) {
                    Log.e(TAG, "mBananaM2plusSpeedTestManager不为空");
                    if (instance5.protocol != null) {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol不是空的");
                    } else {
                        Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol是空的");
                    }
                } else {
                    Log.e(TAG, "mBananaM2plusSpeedTestManager是空的");
                }
                if (instance5 != null && instance5.protocol != null) {
                    instance5.protocol.onMessage(what, arg1, arg2, obj);
                }



            }
        }
    }

    /**
     * Returns only whether the code-88 probe could be sent, not the device's state. The device's
     * reply arrives as event -88.
     */
    @Override
    public boolean isRunning() {
        byte[] order = CommandFrameBuilder.buildCode88Frame();
        return connection.send(order);

    }

    /**
     * Type is ignored. Clearing instance5 makes ForwardingHandler drop every later frame except
     * code 115.
     */
    @Override
    public boolean startProcess(SpeedTestOpenApi.ProcessEnum Type) {
        Log.e(TAG, "mBananaM2plusSpeedTestManager销毁了");
        instance5 = null;
        SpeedTestManager2.instance = null;
        return true;
    }

    /**
     * 处理协议解析后的事件
     */
    public  class MessageHandler extends SpeedTestManager2.EventHandler {

        /**
         * 处理各种事件
         *
         * @param what
         * @param arg1
         * @param arg2
         * @param obj
         */
        @Override
        public void handleEvent(int what, int arg1, int arg2, Object obj) {

            // Called with events decoded by ProtocolDispatcher. Every event refreshes the timing
            // stamps before dispatch, including codes that the switch ignores.
            Log.e(TAG, "arg1 == " + arg1 + "arg2 == " + arg2);
            //设置最后一次活跃时间为上一次发送时间
            lastActiveTime = lastSendTime;
            //记录响应时间
            lastReceiveTime = System.currentTimeMillis();

            // The cast keeps only the low byte, so codes above 127 appear as negatives: 166
            // becomes -90, 168 becomes -88, 169 becomes -87 and 193 becomes -63. Codes 256 apart
            // also fall on the same case.
            switch ((byte) what) {
                // Network-configuration result: arg1 1 reports success as 114. The codes 0x13,
                // 0x11 and 0x12 map to specific 115 messages, and anything else gets the generic
                // 115 message.
                case -90:
                    //网络设置结果
                    cancelTimeoutTimer();
                    if (arg1 == 1) {
                        callback.ReportTest(114, null);
                    } else if (arg1 == 0x13) {
                        callback.ReportTest(115, "参数配置有误");
                    } else if (arg1 == 0x11) {
                        callback.ReportTest(115, "用户名密码错误");
                    } else if (arg1 == 0x12) {
                        callback.ReportTest(115, "网络不通");
                    } else {
                        callback.ReportTest(115, "网络配置失败");
                    }

                    break;

                // Reply to the isRunning probe, reported as 168 with an all-zero result.
                case -88:
                    callback.speedTestResultReport(168, new SpeedTestManager2.SpeedTestResultHolder(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null));
                    cancelTimeoutTimer();
                    break;

                // Device properties: arg1 is stored as productType, and obj must be a
                // SpeedModuleInfo. startThreads is guarded, so repeats do not duplicate threads.
                case -87: {
                    //上报盒子的配参信息
                    cancelTimeoutTimer();

                    productType = arg1;
                    SpeedTestManager2.SpeedModuleInfo property = (SpeedTestManager2.SpeedModuleInfo) obj;
                    callback.speedModulePropertyReport(property);
                    startThreads();//成功连接后启动保活线程

                    break;
                }

                // The device asks for the time, and the reply carries the phone's local clock.
                case -63:
                    //同步时间
                    syncTime();
                    break;

                case 0:
                    callback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Log.e(TAG, "告诉界面升级");
                    cancelTimeoutTimer();
                    break;

                // When CONFIG_BYTE_5 equals CONFIG_BYTE_2, arg2 of -1 means obj is an error
                // string. Otherwise obj is a result: state 1 is success with a "1"/"0" compliance
                // flag turned into text, state 9 is reported as a result, state 2 as a network
                // error, and other failure states are only logged.
                case 12: {
                    int teststate = arg1;

                    Log.i(TAG, "teststate === " + teststate);

                    if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_2) {
                        cancelTimeoutTimer();
                        if (arg2 == -1) {
                            //分析错误码
                            String msg = (String) obj;
                            callback.ReportTest(5, msg);
                            break;
                        }

                        SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
                        if (teststate != 1) {
                            Log.e(TAG, "测速失败，错误码" + teststate);
                            if (teststate == 9) {

                                callback.speedTestResultReport(arg1, STRBean);

                            } else if (teststate == 2) {
                                callback.ReportTest(115, "网络不通");

                            }
                        } else {
                            Log.v(TAG, "测速成功" + teststate);
                            if (STRBean.isCompliance.equals("1")) {
                                STRBean.isCompliance = "合格";
                            } else if (STRBean.isCompliance.equals("0")) {
                                STRBean.isCompliance = "不合格";
                            }
                            callback.speedTestResultReport(arg1, STRBean);


                        }
                        break;
                    }

                    // On the other path, state 0 leaves the timeout running and any other state
                    // stops it. obj is always cast to a result here.
                    if (teststate != 0) {
                        cancelTimeoutTimer();
                    } else {
                        lastActiveTime = lastSendTime;
                    }
                    SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
                    Log.i(TAG, "currentSpeed = " + STRBean.currentSpeed + "  downPeakSpeed = " + STRBean.downPeakSpeed
                            + " downAvgSpeed = " + STRBean.downAvgSpeed + " downMinSpeed = " + STRBean.downMinSpeed
                            + "  assessSpeed = " + STRBean.assessSpeed + "  bandWidth = " + STRBean.bandWidth);
                    Log.i(TAG, "downloadSpeed = " + STRBean.downloadSpeed + " uploadSpeed = " + STRBean.uploadSpeed);
                    //按产品类型把评估码转换成文字
                    if (STRBean.other != null && !((String) STRBean.other).equals("")) {
                        if (productType == 510000) {
                            int evaluate = Integer.parseInt((String) STRBean.other);
                            if (evaluate == 0) {
                                STRBean.other = "很好";
                            } else if (evaluate == 1) {
                                STRBean.other = "好";
                            } else if (evaluate == 2) {
                                STRBean.other = "较好";
                            } else if (evaluate == 3) {
                                STRBean.other = "一般";
                            } else if (evaluate == 4) {
                                STRBean.other = "偏慢";
                            } else if (evaluate == 5) {
                                STRBean.other = "无评估";
                            } else if (evaluate == 6) {
                                STRBean.other = "未能获取服务器评估";
                            }
                        } else if (productType == 320000) {
                            int evaluate = Integer.parseInt((String) STRBean.other);
                            if (evaluate == 1) {
                                STRBean.other = "很好";
                            } else if (evaluate == 2) {
                                STRBean.other = "较好";
                            } else if (evaluate == 3) {
                                STRBean.other = "较差";
                            } else {
                                STRBean.other = "未知";
                            }
                        }
                    }
                    callback.speedTestResultReport(arg1, STRBean);
                    break;
                }

                // Progress: arg1 is passed to the UI as text under code 43.
                case 43:
                    //显示进度
                    cancelTimeoutTimer();
                    callback.ReportTest(43, "" + arg1);
                    break;

                // Upgrade result: arg1 0–5 maps to a message and any other value to 未知异常, all
                // reported under code 17.
                case 46: {
                    //升级结果
                    cancelTimeoutTimer();

                    String info;
                    switch (arg1) {
                        case 0:
                            info = "无须升级";
                            break;
                        case 1:
                            info = "升级成功";
                            break;
                        case 2:
                            info = "连不上服务器";
                            break;
                        case 3:
                            info = "服务器无响应";
                            break;
                        case 4:
                            info = "下载文件异常";
                            break;
                        case 5:
                            info = "服务端响应异常";
                            break;

                        default:
                            info = "未知异常";
                            break;

                    }
                    callback.ReportTest(17, info);

                    break;
                }

                // Reported as "arg1-arg2" under code 227, for example 3-7.
                case 62:
                    cancelTimeoutTimer();
                    callback.ReportTest(227, arg1 + "-" + arg2);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Runs while running is true and the thread is not interrupted. lastReceiveTime was stamped by
     * the property event that started it, so silence is measured from there. For example, 12 000
     * ms without an event is more than idleTimeout (10 000), which triggers a reconnect.
     */
    private class WatchdogThread extends Thread {

        @Override
        public void run() {

            while (running && !this.isInterrupted()) {

                Date tempDate = new Date();
                long interval = System.currentTimeMillis() - lastReceiveTime;

                //超过空闲时长没有收到数据，断开后重连
                if (interval > idleTimeout) {
                    // Disconnects here, but the reconnect is posted to mainHandler's thread.
                    // stopThreads then interrupts this thread itself, which ends the loop.
                    connection.disconnect();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connection.connect();
                        }
                    });
                    stopThreads();
                }

            }
        }
    }

    /**
     * The thread only schedules the heartbeat and then ends. The heartbeats run on the Timer's own
     * thread, starting at once and repeating every 7000 ms.
     */
    private class KeepAliveThread extends Thread {
        @Override
        public void run() {
            heartbeatTimer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            };
            heartbeatTimer.schedule(heartbeatTask, 0, 7000);
        }
    }

    /**
     * Sends the local time as 14 digits in yyyyMMddHHmmss form, wrapped as {"param":{"time":...}},
     * through sendBytes so the timeout stamps are refreshed.
     */
    private void syncTime() {
        JSONObject jsonTimeObject = new JSONObject();
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(date);
        JSONObject sendParamObject = new JSONObject();
        try {
            jsonTimeObject.put("time", time);
            sendParamObject.put("param", jsonTimeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] order = CommandFrameBuilder.buildCurrentTimeFrame(sendParamObject.toString());
        sendBytes(order);

    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Used for most framed commands; cancel, isRunning and heartbeats bypass it. Both stamps are
     * set after the send, even when send reports failure, and send's own result is returned.
     */
    private boolean sendBytes(byte[] param) {
        boolean flag = connection.send(param);
        lastSendTime = System.currentTimeMillis();

        lastActiveTime = lastSendTime;
        return flag;
    }

    /**
     * 开启一个计时器
     *
     * @param maxtime 计时总时长
     */
    public static void startTimeoutTimer(final int maxtime, final int orderType) {
        // io代表的当前的时间，所以每次当指令发出后，都要计算一个最大活跃时间，通讯只要由数据活跃就等待一个最大通讯时间
        // 当距离最大活跃时间，超过最大通讯时间时，即为超时

        cancelTimeoutTimer();
        // Ticks once a second, starting at once. Each tick restamps lastActiveTime when it equals
        // lastSendTime, then fires if lastActiveTime - lastSendTime reaches maxtime or more than
        // maxtime has passed since lastSendTime. With maxtime 180000 and no further sends, that
        // happens about 180 s after the last send.
        timeoutTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "计时器计时");
                if (lastActiveTime == lastSendTime)
                    lastActiveTime = System.currentTimeMillis();
                idleDuration = lastActiveTime - lastSendTime;
                if (idleDuration >= maxtime || System.currentTimeMillis() - lastSendTime > maxtime) {

                    Log.e(TAG, "通讯超时");
                    // Cancelling from inside the task lets this run finish but prevents any
                    // further runs, so code 225 is reported once per armed timer.
                    cancelTimeoutTimer();
                  

                
                    callback.ReportTest(225, "timeout");

                }
            }

        };
        timeoutTimer.schedule(task, 0, 1 * 1000);
    }

    /**
     * 取消计时
     */
    public static void cancelTimeoutTimer() {
        // The null check makes repeated calls harmless. Clearing the field matters because a
        // cancelled java.util.Timer cannot be scheduled again.
        if (timeoutTimer != null) {
            Log.v(TAG, "计时器关闭");
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * The watchdog is started before running is set, and the heartbeat thread after.
     */
    public void startThreads() {
        if (keepAliveThread == null) {
            keepAliveThread = new KeepAliveThread();
            watchdogThread = new WatchdogThread();
            watchdogThread.start();
            running = true;
            keepAliveThread.start();
        }
    }

    /**
     * Disconnects, then interrupts and drops both threads so that startThreads can create them
     * again. The heartbeat itself is stopped by cancelling heartbeatTimer, because the keep-alive
     * thread ends as soon as it has scheduled the heartbeat.
     */
    public void stopThreads() {

        connection.disconnect();
        if (keepAliveThread != null) {
            if (keepAliveThread.isAlive())
                keepAliveThread.interrupt();
            keepAliveThread = null;
        }
        if (watchdogThread != null) {
            if (watchdogThread.isAlive())
                watchdogThread.interrupt();
            watchdogThread = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
            running = false;
        }
    }

    /**
     * Sends the code-11 frame directly, not through sendBytes, so heartbeats never refresh the
     * command-timeout stamps. Exceptions are swallowed because an exception escaping a TimerTask
     * would stop the heartbeat Timer.
     */
    private void sendHeartbeat() {

        try {
            byte[] bytes = CommandFrameBuilder.buildCode11Frame();
            connection.send(bytes);

        } catch (Exception e) {

        }
    }

    /**
     * Same connect call that the watchdog posts to the main handler when it reconnects.
     */
    @Override
    public void onStart() {
        connection.connect();

    }
}
