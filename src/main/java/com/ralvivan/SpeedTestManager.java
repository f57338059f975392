/*
 * Drives a speed-test module connected over a local TCP server socket and turns its replies into
 * UI callbacks. The constructor links a static ProtocolListener to a TcpSocketServer, and a
 * ProtocolDispatcher to UiEventHandler; incoming frames reach the dispatcher only through the
 * instance held in instance4. startSpeedTest powers up the module, assigns a static address, opens
 * the transport and arms a watchdog. Most command methods cancel the watchdog, send a JSON order
 * wrapped under "param" and re-arm it. The timer, timestamps, state and callback are static, so
 * every instance shares them. cancel waits for initialization, runs a countdown, closes the
 * transport and powers the module off.
 */
package com.ralvivan;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander.ByteUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager extends SpeedTestManager2 {

    public static String TAG = "BananaM2plusSpeedTestManager";
    /**
     * Set by recreateInstance and cleared by startProcess; ProtocolListener forwards frames only
     * to this object, so a manager built with the constructor alone receives no events.
     */
    private static SpeedTestManager instance4 = null;
    /**
     * Static though assigned through this in startSpeedTest; the event handler, the watchdog task
     * and cancel all report through it.
     */
    private static SpeedTestOpenApi.UICallback uiCallback = null;
    /**
     * Watchdog timer; cancelTimer nulls it and startTimeoutTimer replaces it with a new Timer.
     */
    private static Timer timer;
    /**
     * Start of the current timeout window; sendOrder resets it on every send, and event 12 with
     * arg1 0 resets it too, so the watchdog measures silence since the latest of these.
     */
    private static long startTime = 0;
    private static long lastTime = 0;
    private static long elapsedTime = 0;
    /**
     * 180 000 ms (three minutes) for power-up and speed tests; shortTimeout is 30 seconds.
     */
    public static int longTimeout = 180 * 1000;
    public static int shortTimeout = 30 * 1000;
    /**
     * Stays -1 until event -87 stores arg1 here; while it is -1 the countdown methods do nothing,
     * and for event 12 it selects which label table rewrites the result's other field.
     */
    public static int testType = -1;
    private static int STATE_UNINIT = 0;
    public static int STATE_READY = 1;
    /**
     * UNINIT until the startup thread finishes network setup, and again after cancel completes;
     * cancel runs its shutdown steps only when READY.
     */
    public static int state = STATE_UNINIT;
    /**
     * Ensures the timeout report fires at most once per armed watchdog; startTimeoutTimer clears
     * it.
     */
    public static boolean timedOut = false;

    private static final String localIp = "192.168.2.2";
    private static final String localNetmask = "255.255.255.0";
    private static final int port = 15566;


    /**
     * 上层事件处理
     */
    private UiEventHandler eventHandler;

    /**
     * 协议层实例
     */
    private TestEventListener protocol = null;

    /**
     * 传输层实例
     */
    private TcpSocketServer transport;
    /**
     * 底层事件接收回调
     */
    private ProtocolListener handler;

    /**
     * Set by the countdown thread when its seconds run out; waitForCountdown polls it and cancel
     * clears it before starting.
     */
    public boolean timeUp = false;

    /**
     * Written by the caller of startSpeedTest and by its startup thread, and polled by cancel from
     * another thread, hence volatile.
     */
    private volatile boolean initializing = false;


    /**
     * Null until the startup thread runs; cancel skips the power-off block while it is null.
     */
    private DeviceController moduleManager;


    /**
     * The server is built before the event handler and dispatcher; an IOException from this
     * constructor leaves no instance.
     */
    public SpeedTestManager() throws IOException {
        handler = new ProtocolListener();
        transport = new TcpSocketServer(handler, port);
        LogUtil.verbose(TAG, "TCP服务起");

        eventHandler = new UiEventHandler();
        protocol = new ProtocolDispatcher(eventHandler);

    }

    /**
     * The new manager becomes the target of ProtocolListener, so frames decoded after this call go
     * to its dispatcher.
     */
    public static SpeedTestManager2 recreateInstance() throws IOException {
        if (instance4 != null) {
            instance4 = null;
        }

        instance4 = new SpeedTestManager();
        LogUtil.error("", "重新生成BananaM2plusSpeedTestManager");
        return instance4;
    }

    /**
     * Receives decoded events from the dispatcher and maps each code to a uiCallback report,
     * usually stopping the watchdog first.
     */
    public class UiEventHandler extends EventHandler {


        @Override
        public void handleEvent(int what, int arg1, int arg2, Object obj) {
            // The code is compared as a signed byte, so a what of 169 (0xA9) matches case -87, and
            // 166 (0xA6) matches -90.
            switch ((byte) what) {

                case -87://告诉界面当前命令是用来获取模块属性的
                    // Stores arg1 as testType, which later picks the label table used by event 12.
                    cancelTimer();
                    testType = arg1;
                    uiCallback.speedModulePropertyReport((SpeedModuleInfo) obj);
                    break;

                case -88:
                    // Reports code 168 with an all-zero result holder whose last argument is null.
                    uiCallback.speedTestResultReport(168, new SpeedTestResultHolder(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null));
                    cancelTimer();
                    break;

                case 12:
                    // Event 12 carries test progress and results; its handling depends on the
                    // configured mode byte.
                    if (Constants.CONFIG_BYTE_4 == 4) {
                        int teststate = arg1;
                        cancelTimer();
                        // In this mode arg2 of -1 means obj is a message string, reported with
                        // code 5 instead of a result object.
                        if (arg2 == -1) {
                            uiCallback.ReportTest(5, (String) obj);
                            break;
                        }
                        SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
                        // Only a successful state 1 rewrites isCompliance "1" or "0" into text
                        // labels; any other value stays unchanged, and failed results are still
                        // reported after logging.
                        if (teststate != 1) {
                            LogUtil.error(TAG, "测速失败，错误码" + teststate);
                        } else {
                            LogUtil.verbose(TAG, "测速成功" + teststate);
                            if (STRBean.isCompliance.equals("1")) {
                                STRBean.isCompliance = "合格";

                            } else if (STRBean.isCompliance.equals("0")) {
                                STRBean.isCompliance = "不合格";
                            }
                        }
                        uiCallback.speedTestResultReport(arg1, STRBean);
                    } else {

                        // arg1 0 leaves the watchdog running but restarts its window from now; any
                        // other arg1 stops it.
                        if (arg1 != 0) {
                            cancelTimer();
                        } else {
                            startTime = System.currentTimeMillis();
                        }
                        // arg1 5 means obj is a message string rather than a result.
                        if (arg1 == 5) {
                            uiCallback.ReportTest(5, (String) obj);
                            break;
                        }

                        SpeedTestOpenApi.SpeedTestResult STRBean = (SpeedTestOpenApi.SpeedTestResult) obj;
                        // other is parsed only when non-empty; a non-numeric string makes
                        // Integer.parseInt throw NumberFormatException out of handleEvent. For
                        // example, testType 320000 with "2" becomes "较好" and "7" becomes "未知",
                        // while under 510000 a "9" keeps its digit string.
                        if (STRBean.other != null && !((String) STRBean.other).equals("")) {
                            if (testType == 510000) {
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
                            } else if (testType == 320000) {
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
                        // arg1 is passed as the progress or state code alongside the rewritten
                        // result.
                        uiCallback.speedTestResultReport(arg1, STRBean);
                    }
                    break;

                case -91://错误会告诉界面
                    cancelTimer();
                    uiCallback.ReportTest(116, (String) obj);
                    break;
                case -63:
                    // Answers the module with the current time; the watchdog is not touched,
                    // though sendOrder restarts its window.
                    sendTime();
                    break;
                case 0:
                    // Reports code 0 with a fixed upgrade prompt and stops the watchdog.
                    uiCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.error(TAG, "告诉界面升级");
                    cancelTimer();
                    break;
                case 14:
                    // Answers with the device IMEI through a query order, without arming the
                    // watchdog.
                    sendMeid();
                    break;

                case -90:// 网络配置结果
                    cancelTimer();
                    // arg1 1 is success (code 114); 19, 17 and 18 get specific messages under code
                    // 115, and any other value a generic failure.
                    if (arg1 == 1) {
                        uiCallback.ReportTest(114, null);
                    } else {//网络配置有错误
                        if (arg1 == 19) {
                            uiCallback.ReportTest(115,
                                    "参数配置有误");
                        } else if (arg1 == 17) {
                            uiCallback.ReportTest(115,
                                    "用户名密码错误");
                        } else if (arg1 == 18) {
                            uiCallback.ReportTest(115,
                                    "网络不通");
                        } else {
                            uiCallback.ReportTest(115, "网络配置失败");
                        }
                    }
                    break;
                case 62:
                    cancelTimer();
                    // arg1 is narrowed to a byte and rendered in hex by ByteUtils, then joined to
                    // arg2 in decimal with a dash.
                    uiCallback.ReportTest(227, ByteUtils.toHexString((byte) arg1) + "-" + arg2);
                    break;
                case 46://更新状态
                    cancelTimer();
                    String info;
                    // Values 0 to 5 get specific messages; any other value is "未知异常"; all are
                    // reported with code 17.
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
                    uiCallback.ReportTest(17, info);
                    break;
                default:
                    break;
            }
        }
    }

    //============UI调用的接口
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.UICallback uiCallback) {
        // Returns false at once; power-up runs on a background thread and its outcome arrives only
        // through callbacks and the watchdog.
        this.uiCallback = uiCallback;
        Thread myThread = new Thread() {
            @Override
            public void run() {

                // The module is powered on and initialized before the network setup.
                moduleManager = DeviceController.getInstance();
                state = STATE_UNINIT;
                LogUtil.verbose(TAG, "给测速模块加电");
                moduleManager.powerOn();
                moduleManager.initialize();
                try {
                    // On API 21 or later, a gateway and two DNS servers are set as well; older
                    // systems get only address and mask. A NetworkException is printed and startup
                    // continues.
                    if (Build.VERSION.SDK_INT >= 21) { // Build.VERSION_CODES.LOLLIPOP
                        Log.v(TAG, ">>>>>>>>>>5.0以上系统");
                        NetworkConfigManager.setStaticIp(localIp, localNetmask, "192.168.2.1", "114.114.114.114", "8.8.8.8");
                    } else if (Build.VERSION.SDK_INT < 21) {
                        NetworkConfigManager.setStaticIp(localIp, localNetmask, null, null, null);
                        Log.v(TAG, ">>>>>>>>>>4.4.4系统");

                    }
                } catch (NetworkException nicCannotOpen) {
                    nicCannotOpen.printStackTrace();
                }
                // If the network card still reports no IP, the same configuration is tried once
                // more unless the thread was interrupted; Thread.interrupted also clears that
                // flag.
                boolean bHasIp = false;
                if (!TextUtils.isEmpty(StNetMnger.getNCardProp().getIP())) {
                    bHasIp = true;
                }
                if (!bHasIp && !Thread.interrupted()) {
                    try {
                        if (Build.VERSION.SDK_INT >= 21) { // Build.VERSION_CODES.LOLLIPOP
                            Log.v(TAG, ">>>>>>>>>>5.0以上系统");

                            NetworkConfigManager.setStaticIp(localIp, localNetmask, "192.168.2.1", "114.114.114.114", "8.8.8.8");
                        } else if (Build.VERSION.SDK_INT < 21) {
                            NetworkConfigManager.setStaticIp(localIp, localNetmask, null, null, null);
                            Log.v(TAG, ">>>>>>>>>>4.4.4系统");
                        }
                    } catch (NetworkException nicCannotOpen) {
                        nicCannotOpen.printStackTrace();
                    }
                }
                LogUtil.verbose(TAG, "通道打开");
                // READY and initializing=false are set before the transport opens, which is what
                // releases a cancel waiting in its poll loop.
                state = STATE_READY;
                initializing = false;

                transport.open(null);//使能成功后，通道打开，可以接收数据。
                LogUtil.verbose(TAG, "界面回调赋值，界面可接收数据");
                // Both timestamps restart so the three-minute watchdog armed next measures from
                // this moment.
                lastTime = startTime = System.currentTimeMillis();
                startTimeoutTimer(longTimeout, 169);
            }
        };
        // Set before the thread starts so a cancel issued immediately afterwards waits for
        // initialization instead of returning false.
        initializing = true;
        myThread.start();
        return false;
    }

    /**
     * Does nothing while testType is -1. Otherwise it stops the watchdog, sends a heartbeat and
     * starts a thread that sleeps one second per tick for totaltime-2 ticks before setting timeUp.
     * With 10, that is 8 ticks, and the caller also blocks 2 seconds.
     */
    public synchronized void startCountdown(final int totaltime) {//开始倒计时
        if (testType == -1) {
        } else {
            byte[] order = OrderBuilder.buildHeartbeatOrder();
            cancelTimer();
            sendOrder(order);
            new Thread() {
                @Override
                public void run() {
                    int time = 0;
                    while (true) {
                        if (time < totaltime - 2) {
                            time++;
                            LogUtil.error(TAG, "计时" + time + "s");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else {
                            timeUp = true;
                            LogUtil.error(TAG, "计时时间到，可以断电");
                            return;
                        }
                    }
                }
            }.start();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls timeUp once per second and returns as soon as it is true, or after totaltime sleeps;
     * it does nothing while testType is -1.
     */
    public void waitForCountdown(final int totaltime) {//等待倒计时结束
        if (testType == -1) {

        } else {
            int time = 0;
            while (true) {
                if (!timeUp) {
                    if (time < totaltime) {
                        time++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public boolean cancel() throws IOException {
        boolean flag = false;
        // timeUp is cleared first so waitForCountdown waits for the new countdown rather than an
        // earlier one.
        timeUp = false;
        cancelTimer();
        // While startup is in progress, this polls every 500 ms until the state turns READY or
        // initializing is false. If startup was never requested, the loop exits at once and cancel
        // returns false.
        if (state == STATE_UNINIT) {
            while (true) {
                if (state != STATE_UNINIT || !initializing) {
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                        LogUtil.error(TAG, "等待硬件初始化完成");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (state == SpeedTestManager.STATE_READY) {
            // Shutdown order: countdown and heartbeat, close the transport, stop the watchdog,
            // prepare the network hardware, wait out the countdown, cut power, then drop the
            // protocol references. With testType -1 both countdown calls return at once, so
            // power-off follows immediately.
            startCountdown(10);
            transport.close();
            cancelTimer();
            NetworkConfigManager.prepareHardware();
            if (moduleManager != null) {
                waitForCountdown(10);
                LogUtil.verbose(TAG, "给测速模块断电");
                moduleManager.powerOff();
                transport = null;
                handler = null;
                protocol = null;
                // Clears the dispatcher's static reference too, so no decoded frame reaches this
                // manager's handler after power-off.
                ProtocolDispatcher.current = null;
                LogUtil.error(TAG, "倒计时到时，断电");
            }
            state = STATE_UNINIT;
            flag = true;
            // Only a successful shutdown reaches this point and reports power-off.
            uiCallback.powerOffReport();
        }
        return flag;
    }


    @Override
    public boolean startTestWithJson(JSONObject json) {
        cancelTimer();
        JSONObject sendParamObject = new JSONObject();
        try {
            sendParamObject.put("param", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] order = OrderBuilder.buildReplyOrder(sendParamObject.toString());
        sendOrder(order);

        startTimeoutTimer(shortTimeout, 12);
        return false;
    }


    @Override
    public void release() {
        super.release();
    }

    @Override
    public void stopTest() {
        cancelTimer();
        JSONObject jsonMeidObject = new JSONObject();
        JSONObject sendParamObject2 = new JSONObject();
        String IMEI = DeviceInfo2.getImei();
        try {
            jsonMeidObject.put("meid", IMEI);
            sendParamObject2.put("param", jsonMeidObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = OrderBuilder.buildMeidOrder(sendParamObject2.toString());
        sendOrder(ordermeid);
        startTimeoutTimer(longTimeout, 12);
    }


    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate baseNetconfigurate) throws Exception {
        boolean flag;
        cancelTimer();
        JSONObject jsonSetNetParamObject = new JSONObject();
        if (baseNetconfigurate instanceof SpeedTestConfig) {//DHCP
            jsonSetNetParamObject.put("networkMode", "0xC2");
        } else
            if (baseNetconfigurate instanceof SpeedTestConfig2) {//PPPOE
                jsonSetNetParamObject.put("networkMode", "0xC3");
                jsonSetNetParamObject.put("pppoeName", ((SpeedTestConfig2) baseNetconfigurate).username);
                jsonSetNetParamObject.put("pppoePassword", ((SpeedTestConfig2) baseNetconfigurate).password);
            } else if (baseNetconfigurate instanceof StaticIpSpeedTestConfig) {//固定IP
                jsonSetNetParamObject.put("networkMode", "0xC1");
                jsonSetNetParamObject.put("staticIp", ((StaticIpSpeedTestConfig) baseNetconfigurate).ipAddress);
                jsonSetNetParamObject.put("staticMask", ((StaticIpSpeedTestConfig) baseNetconfigurate).subnetMask);
                jsonSetNetParamObject.put("staticGateway", ((StaticIpSpeedTestConfig) baseNetconfigurate).gateway);
                jsonSetNetParamObject.put("staticDns", ((StaticIpSpeedTestConfig) baseNetconfigurate).dnsServer);
            }
        JSONObject sendParamObject = new JSONObject();
        sendParamObject.put("param", jsonSetNetParamObject);
        flag = sendOrder(OrderBuilder.buildRevisionOrder(sendParamObject.toString()));
        startTimeoutTimer(60 * 1000, 166);  //配网超时时间
        return flag;
    }


    @Override
    public boolean startSpeedTestWithConfig(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        boolean flag = false;
        cancelTimer();
        JSONObject jsonStartTestObject = new JSONObject();
        JSONObject sendParamObject = new JSONObject();
        try {
            if (Constants.CONFIG_BYTE_4 == 3) {
                if (TextUtils.isEmpty(netSpeedTestConfigBean.fFTestOrder)) {
                    jsonStartTestObject.put("threadnumber", netSpeedTestConfigBean.threadNumber);
                    jsonStartTestObject.put("testtime", netSpeedTestConfigBean.testTime);
                    jsonStartTestObject.put("url", netSpeedTestConfigBean.url);
                    jsonStartTestObject.put("method", 3);
                } else
                jsonStartTestObject = new JSONObject(netSpeedTestConfigBean.fFTestOrder);
            } else if (Constants.CONFIG_BYTE_4 == 4) {
                // A non-empty fFTestOrder overwrites the bean's fields; a missing key makes getInt
                // or getString throw JSONException, which the outer catch prints before sending
                // with whatever sendParamObject holds.
                if (!netSpeedTestConfigBean.fFTestOrder.equals("")) {
                    JSONObject jsonObjectParam = new JSONObject(netSpeedTestConfigBean.fFTestOrder);
                    netSpeedTestConfigBean.method = jsonObjectParam.getInt("method");
                    netSpeedTestConfigBean.name = jsonObjectParam.getString("name");
                    netSpeedTestConfigBean.userid = jsonObjectParam.getString("userid");
                    netSpeedTestConfigBean.urlindex = jsonObjectParam.getInt("urlindex");
                    netSpeedTestConfigBean.worksheetnum = jsonObjectParam.getString("worksheetnum");
                    netSpeedTestConfigBean.pwd = jsonObjectParam.getString("pwd");
                    netSpeedTestConfigBean.worktype = jsonObjectParam.getInt("worktype");
                }

                // method outside 1..3 becomes 3 and worktype outside 0..1 becomes 0.
                if (netSpeedTestConfigBean.method != 1 && netSpeedTestConfigBean.method != 2 && netSpeedTestConfigBean.method != 3) {
                    netSpeedTestConfigBean.method = 3;
                }
                if (netSpeedTestConfigBean.worktype != 0 && netSpeedTestConfigBean.worktype != 1) {
                    netSpeedTestConfigBean.worktype = 0;
                }
                // Options are appended only for non-empty fields. Example: name "a", pwd "",
                // userid "u1", worksheetnum "", worktype 1, urlindex 2, method 5 gives "./hxbox -n
                // a -u u1 -t 1 -i 2 -m 3".
                String hxParam = "./hxbox";
                if (!netSpeedTestConfigBean.name.equals("")) {
                    hxParam += " -n " + netSpeedTestConfigBean.name;
                }
                if (!netSpeedTestConfigBean.pwd.equals("")) {
                    hxParam += " -p " + netSpeedTestConfigBean.pwd;
                }
                if (!netSpeedTestConfigBean.userid.equals("")) {
                    hxParam += " -u " + netSpeedTestConfigBean.userid;
                }
                if (!netSpeedTestConfigBean.worksheetnum.equals("")) {
                    hxParam += " -s " + netSpeedTestConfigBean.worksheetnum;
                }
                hxParam += " -t " + netSpeedTestConfigBean.worktype + " -i " + netSpeedTestConfigBean.urlindex + " -m " + netSpeedTestConfigBean.method;
                // keep the password out of the log
                String loggedParam = netSpeedTestConfigBean.pwd.equals("") ? hxParam
                        : hxParam.replace(" -p " + netSpeedTestConfigBean.pwd, " -p ******");
                LogUtil.error(TAG, "hxParam ========" + loggedParam);
                jsonStartTestObject.put("hxparam", hxParam);
            } else if (Constants.CONFIG_BYTE_4 == 6) {
                // If fFTestOrder is not valid JSON, the raw string is sent under "zjparam"
                // instead.
                try {
                    JSONObject jsonObjectParam = new JSONObject(netSpeedTestConfigBean.fFTestOrder);
                    jsonStartTestObject = jsonObjectParam;
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonStartTestObject.put("zjparam", netSpeedTestConfigBean.fFTestOrder);
                }
            }
            sendParamObject.put("param", jsonStartTestObject);
            // the payload may carry credentials, so only its size is logged
            LogUtil.error(TAG, "send json data--》" + sendParamObject.toString().length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even after a JSONException, then the three-minute watchdog is armed.
        flag = sendOrder(OrderBuilder.buildSpeedTestOrder(sendParamObject.toString()));
        startTimeoutTimer(longTimeout, 12);
        return flag;
    }

    @Override
    public boolean isRunning() {
        cancelTimer();
        byte[] order = OrderBuilder.buildInfoOrder();
        // Sends through the transport directly, bypassing sendOrder, so startTime is not reset.
        // The watchdog then measures from the last sendOrder, and if that was 180 seconds ago it
        // fires on its first run.
        boolean sent = transport.send(order);
        startTimeoutTimer(longTimeout, 12);
        return sent;
    }

    @Override
    public boolean startProcess(SpeedTestOpenApi.ProcessEnum type) {
        // Ignores type, clears both this class's and the base class's static instance, and returns
        // true.
        LogUtil.error("mBananaM2plusSpeedTestManager销毁了");
        instance4 = null;
        SpeedTestManager2.instance = null;
        return true;
    }

    /**
     * Static, so it can exist before any manager; frames are forwarded only to instance4's
     * dispatcher and are dropped when either reference is null.
     */
    public static class ProtocolListener implements FrameListener {
        //底层接收数据
        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            if (instance4 != null) {
                LogUtil.error("mBananaM2plusSpeedTestManager不为空");
                if (instance4.protocol != null) {
                    LogUtil.error("mBananaM2plusSpeedTestManager.mIProtocol不是空的");
                } else {
                    LogUtil.error("mBananaM2plusSpeedTestManager.mIProtocol是空的");
                }
            } else {
                LogUtil.error("mBananaM2plusSpeedTestManager是空的");
            }
            // instance4 is read once so the null check and the call use the same manager.
            SpeedTestManager current = instance4;
            if (current != null && current.protocol != null) {
                current.protocol.onMessage(what, arg1, arg2, obj);
            }
        }
    }


    private void sendTime() {
        JSONObject jsonTimeObject = new JSONObject();
        Date date = new Date();
        // Produces a 14-digit local timestamp on a 24-hour clock in the device's default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = df.format(date);
        JSONObject sendParamObject = new JSONObject();
        try {
            jsonTimeObject.put("time", time);
            sendParamObject.put("param", jsonTimeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] order = OrderBuilder.buildTimeOrder(sendParamObject.toString());// 获取时间命令
        // Going through sendOrder restarts the window of any running watchdog.
        sendOrder(order);
    }

    private void sendMeid() {
        JSONObject jsonMeidObject = new JSONObject();
        JSONObject sendParamObject2 = new JSONObject();
        // Same payload as stopTest but built with a query order, and no watchdog is armed.
        String IMEI = DeviceInfo2.getImei();
        try {
            jsonMeidObject.put("meid", IMEI);
            sendParamObject2.put("param", jsonMeidObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] ordermeid = OrderBuilder.buildQueryOrder(sendParamObject2.toString());// 获取meid命令
        sendOrder(ordermeid);
    }

    //发送数据
    private boolean sendOrder(byte[] order) {
        boolean flag;
        flag = transport.send(order);
        // Both timestamps are reset after every send, even one that returned false, so each order
        // starts a fresh timeout window.
        lastTime = startTime = System.currentTimeMillis();
        return flag;
    }

    public static void startTimeoutTimer(final int maxtime, int orderType) {
        // Callers cancel the previous timer first; this only creates a new one. The task runs
        // immediately and then every second, comparing time since startTime to maxtime. For
        // example, with 30 000 ms and startTime just reset, it fires on about the 31st run and
        // reports code 225.
        timedOut = false;
        timer = new Timer();
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {
                LogUtil.verbose(TAG, "计时器计时");
                lastTime = System.currentTimeMillis();
                elapsedTime = lastTime - startTime;
                if (!timedOut) {
                    if (elapsedTime >= maxtime) {//超时
                        timedOut = true;
                        LogUtil.error(TAG, "通讯超时");
                        // Cancelling from inside the task makes this its last run, so the timeout
                        // is reported once.
                        cancelTimer();
                        uiCallback.ReportTest(225, "timeout");
                    }
                }
            }
        };
        timer.schedule(tast, 0, 1000);
    }

    /**
     * Safe to call repeatedly; nulling the field matters because a cancelled Timer cannot schedule
     * again, so startTimeoutTimer must create a new one.
     */
    public static void cancelTimer() {
        if (timer != null) {
            LogUtil.verbose(TAG, "计时器关闭");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}
