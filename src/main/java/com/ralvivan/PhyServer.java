/*
 * Polls a DSL modem over a command socket and posts the parsed results to a UI Handler.
 * startThread runs run() on a setup thread; run() resets the shared state and calls initModem,
 * which connects the ModemDriver, reports progress and applies the stored mode. MODE_START
 * launches a one-second clock thread and a commander thread, and each poll of the commander calls
 * runOnce of the config, params, channel-bit, error-stats and PVC tasks in turn on its own thread.
 * Each task either sends a text command or runs a parser, gets a shared static list of maps
 * filled, copies it into a Bundle list, and posts that list with a 500 ms delay. handleRequest,
 * the modem-changing methods and runInteractiveCommand all synchronize on this object, so user
 * changes never interleave with a polling command.
 */
package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.DslConstants.AdslMode;
import com.ralvivan.DslConstants.ConnParam;
import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.DslConstants.ReportKind;
import com.ralvivan.DslConstants.XdslOperation;
import com.ralvivan.DslConstants.DslKeys.DslInfoNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Physical layer server that polls the DSL modem.
 */
public class PhyServer implements Runnable {
    public static final int ATTR_CACHE_COLOR_HINT = android.R.attr.cacheColorHint;
    /**
     * dispatchMode acts only on MODE_START and MODE_STOP; any other value, including the initial
     * -1 of mode, does nothing.
     */
    public static final int MODE_START = 2;

    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    public static final long CHECK_INTERVAL_MS = 5 * 60 * 1000;
    public static final int MODE_STOP = 4;
    /**
     * Created lazily by getInstance; only the Handler from the first call is stored, and later
     * callers must use setHandler to replace it.
     */
    private static PhyServer instance;
    /*外部消息处理Handler*/
    private Handler handler;
    /*物理数据信息*/
    private static List<Map<String, Object>> configList = new ArrayList<Map<String, Object>>();
    /*链路数据信息*/
    private static List<Map<String, Object>> paramsList = new ArrayList<Map<String, Object>>();
    /*发送统计数据信息*/
    private static List<Map<String, Object>> statsList = new ArrayList<Map<String, Object>>();
    /**
     * Static like the lists above it, so it is shared by every instance; the constructor and run()
     * clear it. routeList holds what the "get dsl route" parser produces, and pvcList holds the
     * parsed "get atm vc intf" reply.
     */
    private static List<Map<String, Object>> routeList = new ArrayList<Map<String, Object>>();
    private static List<Map<String, Object>> pvcList = new ArrayList<Map<String, Object>>();
	private final String logTag = "PhyServer";

    /**
     * These are the lists that getBundles returns and that are posted as Message objects.
     * fillBundles clears and refills the same list object, so a receiver that keeps the reference
     * sees later contents.
     */
    private ArrayList<Bundle> paramsBundles = new ArrayList<Bundle>();
    private ArrayList<Bundle> errorStatsBundles = new ArrayList<Bundle>();
    private ArrayList<Bundle> channelBitBundles = new ArrayList<Bundle>();
    private ArrayList<Bundle> conditionBundles = new ArrayList<Bundle>();
    private ArrayList<Bundle> pvcBundles = new ArrayList<Bundle>();

    private ClockTask clockTask = new ClockTask();

    private ModemCommander commanderTask = new ModemCommander();
    private ParamsTask paramsTask = new ParamsTask();
    private ChannelBitTask channelBitTask = new ChannelBitTask();
    private DslConfigTask dslConfigTask = new DslConfigTask();
    private ErrorStatsTask statsTask = new ErrorStatsTask();
    private PvcTask pvcTask = new PvcTask();

    /*Modem连接句柄*/
    private ModemDriver modemSocket;
    /**
     * Counts transitions into showtime. run() resets it, the commander increments it, and
     * fillBundlesWithActiveCount writes it into the first condition bundle.
     */
    private int activeCount = 0;
    Thread thread = null;

    /**
     * Stays -1 until setMode is called; applyMode with -1 has no effect.
     */
    private int mode = -1;

    /**
     * Clears the static lists so that a new instance does not start with data parsed for an
     * earlier one.
     */
    PhyServer(Handler myHandler) {
        DslLogger.info(logTag,"PhyServer初始化");
        handler = myHandler;
        if (null != configList) {
            configList.clear();
        }
        if (null != paramsList) {
            paramsList.clear();
        }
        if (null != statsList) {
            statsList.clear();
        }
        if (null != routeList) {
            routeList.clear();
        }
        if (null != pvcList) {
            pvcList.clear();
        }
    }

    /**
     * Returns the live list for the kind, or null when the key is null, the kind is not handled,
     * or the list is still empty. For Pvc an empty list also sets the task's pending flag, so the
     * next commander poll queries the table. For example, a first call made before any PVC read
     * returns null and schedules that read.
     */
    public ArrayList<Bundle> getBundles(DataKind key) {
        ArrayList<Bundle> res = null;
        if (key == null) {
            return res;
        }
        switch (key) {
            case Condtion:
                if (!conditionBundles.isEmpty()) {
                    res = conditionBundles;
                }
                break;
            case Params:
                if (!paramsBundles.isEmpty()) {
                    res = paramsBundles;
                }
                break;
            case ErrorStatistics:
                if (!errorStatsBundles.isEmpty()) {
                    res = errorStatsBundles;
                }
                break;
            case ChannelBits:
                if (!channelBitBundles.isEmpty()) {
                    res = channelBitBundles;
                }
                break;
            case Pvc:
                if(pvcBundles.isEmpty()){
                    pvcTask.requestRefresh();
                }
                else res=pvcBundles;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Rejects a null or empty argument at once. Otherwise it sends the modify command, waits 500
     * ms, and then commits; it returns true only when both replies are non-null. An IOException is
     * logged and yields false, while an InterruptedException propagates to handleRequest, which
     * turns it into false.
     */
    private synchronized boolean modifyPvc(String name, String vpi, String vci) throws InterruptedException {
        boolean ret = false;
        if (name == null || vpi == null || vci == null
                || name.length() == 0 || vpi.length() == 0 || vci.length() == 0)
            return false;

        final String cmdSend2Modem = "modify atm vc intf ifname " + name + " vpi " + vpi + " vci " + vci;
        List<String> receivedStringList = null;
        try {
            receivedStringList = modemSocket.interact(cmdSend2Modem, 500);
            if (receivedStringList != null) {
                DslLogger.debug("PhyServer", "getCurrentVpiVci: receivedStringList.size() = " + receivedStringList.size());
                String commit = "commit";
                if (modemSocket.interact(commit, 500) != null)
                    ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs on success and on failure alike, so the next poll reads back the PVC table that the
        // modem actually holds.
        pvcTask.requestRefresh();
        return ret;
    }

    /**
     * Reads the PVC table only when pending is set: once after start or stop, and after each
     * requestRefresh or failed query. It does not read the table on every poll.
     */
    private class PvcTask extends ModemTask {
        boolean pending = true;
        @Override
        public void runOnce() throws InterruptedException {
            // pending is cleared before the query, so a requestRefresh that arrives during the
            // query sets it again and causes one more read. A failed query restores it so that the
            // next call retries.
            if(pending){
                pending=false;
                throttle();
                boolean ok=queryPvc();
                if(!ok){
                    pending=true;
                }
            }
        }
        @Override
        protected void onStop() {
            pvcList.clear();
            pvcBundles.clear();
            pending=true;
        }
        /**
         * Makes up to two attempts and stops at the first success. Each completed attempt
         * refreshes pvcBundles and posts them, so a failed attempt posts an empty list before the
         * retry. An IOException clears the data without posting.
         */
        public boolean queryPvc() throws InterruptedException {
            boolean retB=false;
            for(int i=0;i< 2 && !retB;i++){
                try {
                    retB = runInteractiveCommand("get atm vc intf", pvcList, 700);
                    if(!retB){
                        pvcList.clear();
                    }
                    fillBundles(pvcList,pvcBundles);
                    DslLogger.verbose("StBase:Xdsl:PVC", "mresultModemPvc" + pvcList);
                    sendUiMessage(16843009L,DataKind.Pvc.getValue(),0,pvcBundles);
                } catch (IOException e) {
                    e.printStackTrace();
                    pvcList.clear();
                    fillBundles(pvcList,pvcBundles);
                }
            }
            return retB;
        }
        public void requestRefresh(){
            pending=true;
        }
    }

    /**
     * A target containing the Multimode name selects the multi configuration; any other string,
     * including an unknown one, selects adsl2plusauto. The commit is given 5000 ms, against 1000
     * ms for the modify command.
     */
    private synchronized boolean changeModemMode(String sAimMode) throws InterruptedException {
        boolean ret = false;
        if (sAimMode == null) {
            ret = false;
        } else {
            String cmdSend2Modem;
            if (sAimMode.contains(AdslMode.Multimode.name())) {
                cmdSend2Modem = "modify dsl config multi";
            } else {
                cmdSend2Modem = "modify dsl config adsl2plusauto";
            }
            /* modem的socket返回值是个列表，每行就是列表的一个元素 */
            List<String> receivedStringList = null;
            try {
                receivedStringList = modemSocket.interact(cmdSend2Modem, 1000);

                if (receivedStringList != null) {
                    DslLogger.debug("PhyServer", "changeCurrentModemMode: receivedStringList.size() = "
                            + receivedStringList.size());
                    String commit = "commit";
                    if (modemSocket.interact(commit, 5000) != null)
                        ret = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }	/* 执行了该步骤后commander会丢失mode，在此告诉commander状态已经改变 */
            // Set whatever the outcome, so the next pollOnce re-reads the config, params and
            // channel bits instead of waiting for a showtime change.
            if (null != commanderTask) {
                commanderTask.configChanged = true;
            }
        }
        return ret;
    }

    /**
     * The operation name is read under "EnumXdslOperations". If the bundle is null, the key is
     * missing or the name is unknown, an exception is thrown inside the try; it is caught, and the
     * result is false.
     */
    public synchronized Boolean handleRequest(Bundle bundle) {
        Boolean ret = false;
        try {
            XdslOperation op = XdslOperation.valueOf(bundle
                    .getString("EnumXdslOperations"));
            switch (op) {
                case ChangeModemMode:
                    ret = changeModemMode(bundle.getString(AdslMode.KeyAimMode
                            .name()));
                    break;
                case ChangeModemPvc:
                    final String name = bundle.getString(ConnParam.Name
                            .name());
                    final String vpi = bundle.getString(ConnParam.Vpi
                            .name());
                    final String vci = bundle.getString(ConnParam.Vci
                            .name());
                    ret = modifyPvc(name, vpi, vci);
                    break;
                default:
                    ret = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Sends InitJustStart first, then a login failure sends InitError with a "Login fault" bundle.
     * An interrupt returns false without any report. Any other exception falls through to the null
     * check below, which sends the generic InitError. On success it applies the stored mode, so
     * setMode(MODE_START) must come before startThread for polling to begin.
     */
    public boolean initModem() {
        sendUiMessage(16843009L,DataKind.Report.getValue(),ReportKind.InitJustStart.getValue(),null);

        // ********** socket初始化 ***********
        modemSocket = ModemDriver.forModemType("Conexant");//设置Socket连接句柄为猫代号
        modemSocket.disconnect();//socket连接断开
        try {
            boolean bExecSuccess = modemSocket.connect();//socket 连接
            if (!bExecSuccess) {
                /* 向接口报告初始化错误 */
                sendUiMessage(16843009L,DataKind.Report.getValue(),ReportKind.InitError.getValue(),new XdslException("Login fault","").toBundles());
                modemSocket.disconnect();
                modemSocket = null;
                return false;
            }
        } catch (InterruptedException e) {
            // 初始化过程被Interrupt的情况
            e.printStackTrace();
            modemSocket = null;
            DslLogger.info(logTag,"initSocket:PhyServer初始化线程检测到Interrupt，退出");
            return false;
        } catch (Exception e) {
            // 其他异常打印后按初始化失败处理
            e.printStackTrace();
            // No return here: modemSocket is now null, so the check below sends the error report
            // and the method returns false.
            modemSocket.disconnect();
            modemSocket = null;
        }
        boolean result;
        if ((modemSocket == null)) {
            sendUiMessage(16843009L,DataKind.Report.getValue(),ReportKind.InitError.getValue(),new XdslException("Xdsl init fault,reason unknown","").toBundles());
            result = false;
        } else {
            sendUiMessage(16843009L,DataKind.Report.getValue(),ReportKind.InitSuccess.getValue(),null);
            this.applyMode();
            result = true;
        }
        return result;
    }

    /**
     * Also overwrites the stored mode with MODE_STOP, so a later applyMode keeps polling stopped
     * until setMode is called again.
     */
    public void destroy() {
        DslLogger.warn(logTag,"destroy");
        if (null != thread &&!thread.isInterrupted()) {
            thread.interrupt();
            thread=null;
        }
        this.setMode(MODE_STOP);
        this.applyMode();
        if (modemSocket != null) {
            modemSocket.disconnect();
            modemSocket = null;
        }
    }

    /**
     * The delay is raised to at least 500 ms; for example, 200 becomes 500 and 700 stays 700. A
     * null reply gives false. An empty reply also gives false and leaves resList untouched, so
     * callers clear it themselves. A non-empty reply is handed to the parser registered for cmd,
     * which fills resList. IOException propagates to the calling task.
     */
    private synchronized boolean runInteractiveCommand(final String cmd, final List<Map<String, Object>> resList, int delay) throws InterruptedException, IOException {
        /*
         * 在Socket交互模式下，用于发送数据并处理数据
         * cmd     socket交互模式下的控制命令
         * resList 最终返回结果List<Map<String, Object>>
         * delay   socket交互模式下命令发送后到读取数据之间的延迟，小于500ms时按500ms处理
         * 返回 true，成功；false，失败
         */
        boolean bRet = false;

        int iDelayReal = delay < 500 ? 500 : delay;
        /* modem的socket返回值是个列表，每行就是列表的一个元素 */
        List<String> receivedStringList = modemSocket.interact(cmd, iDelayReal);
        if (receivedStringList == null) {
            bRet = false;
        } else {
            DslLogger.verbose(logTag,"handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());
            if (receivedStringList.size() > 0) {
                DslLogicFactory2.getLogicForOrder(cmd, resList).parse(receivedStringList);/*解析获取并整理数据*/
                bRet = true;
            }
        }
        return bRet;
    }

    @Override
    public void run() {
        // Resets the commander flags so that a restarted session runs initialPoll again and counts
        // the activation afresh. It also sets PVC pending so that the table is read again.
        DslLogicFactory2.resetAll();
        commanderTask.firstPoll = true;
        commanderTask.configChanged = true;
        commanderTask.lastMode = false;
        pvcTask.pending= true;
        activeCount = 0;

        if (null != configList) {
            configList.clear();
        }
        if (null != paramsList) {
            paramsList.clear();
        }
        if (null != statsList) {
            statsList.clear();
        }
        if (null != routeList) {
            routeList.clear();
        }
        if (null != pvcList) {
            pvcList.clear();
        }

        initModem();//socket初始化
    }



    /**
     * DslLogicFactory2.resetAll runs on every call, not only when the instance is first created.
     */
    public static PhyServer getInstance(Handler myHandler) {

        if (null == instance) {
            instance = new PhyServer(myHandler);
        }
        DslLogicFactory2.resetAll();

        return instance;
    }

    void setHandler(Handler lisener) {
        handler = lisener;
    }

    /**
     * Only stores the value; nothing changes until applyMode or the end of initModem dispatches
     * it.
     */
    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void applyMode() {
        dispatchMode(mode);
    }

    /**
     * Creates a thread only when none is alive. run() does one initialization and then ends, so a
     * later call starts a new initialization, and that reconnects the modem.
     */
    public void startThread() {
        /* 启动一个线程进行Socket初始化*/
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, "PhyServer.initSocket");
            thread.start();//该线程启动即进行socket通信功能初始化
        }
    }

    /**
     * MODE_START starts the clock and commander only if they are not already alive. MODE_STOP
     * interrupts the setup thread and both task threads. The data tasks run inside the commander's
     * thread, so stopping the commander stops them too.
     */
    private void dispatchMode(int mode) {
        switch (mode) {
            case MODE_START:
                if (!clockTask.isThreadAlive()) {
                    clockTask.startAsThread();
                }
                if (!commanderTask.isThreadAlive()) {
                    DslLogger.verbose("PhyServer","^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^等待…………………………………………………………");
                    commanderTask.startAsThread();
                }
                break;
            case MODE_STOP:
                if (null != thread && thread.isAlive()) {
                    thread.interrupt();
                }
                if (null != clockTask) {
                    clockTask.stopThread();
                }
                if (null != commanderTask) {
                    commanderTask.stopThread();
                }
                break;
            default:
                break;
        }
    }

    /**
     * startTime 0 means the timer has not started. The first runOnce records
     * SystemClock.elapsedRealtime, and every later run posts the milliseconds since then as the
     * message value. sendUiMessage narrows that value to int, so it wraps after 2^31 ms, about
     * 24.8 days.
     */
    private class ClockTask extends ModemTask {
        /* 根据SystemClock.elapsedRealtime()计算程序运行了多长时间(ms) */
        long startTime;
        long elapsedMs = 0L;

        public ClockTask() {
            this.intervalMs=1000;
            this.tagName="ThreadModemClock";
        }

        @Override
        public void runOnce() throws InterruptedException {
            /*程序运行时间计时*/
            if (startTime == 0)
                startTime = SystemClock.elapsedRealtime();
            throttle();
            Long currentTime = SystemClock.elapsedRealtime();
            elapsedMs = currentTime - startTime;
            /*向接口发送数据*/
            sendUiMessage(16843009L, DataKind.Time.getValue(), elapsedMs, null);
        }

        @Override
        public boolean stopThread() {
            return super.stopThread();
        }

        @Override
        public Thread startAsThread() {
            // Interrupts any running clock thread and zeroes startTime so that the reported time
            // restarts from zero.
            stopThread();
            /* startTime重置就表明该类中涉及的计时时间，从清零后开始 */
            startTime = 0;
            return super.startAsThread();
        }
    }

    /**
     * Sends no modem command. It runs the parser registered for "get dsl route" with null input,
     * then copies and posts whatever that parser left in routeList. It uses the base 5000 ms
     * interval.
     */
    private class ChannelBitTask extends ModemTask {

        @Override
        public void runOnce() throws InterruptedException, IOException {
            this.throttle();
            RouteDslLogic rsLog = (RouteDslLogic) DslLogicFactory2.getLogicForOrder("get dsl route", routeList);
            rsLog.parse(null);
            /*将数据保存到BUNDLE*/
            fillBundles(routeList, channelBitBundles);
            /*向接口发送数据*/
            sendUiMessage(16843009L, DataKind.ChannelBits.getValue(), 0, channelBitBundles);
        }

        @Override
        protected void onStop() {
            routeList.clear();
            channelBitBundles.clear();
        }
    }

    /**
     * The 2000 ms interval is enforced by throttle, so two runOnce calls in a row block the caller
     * for about two seconds.
     */
    private class DslConfigTask extends ModemTask {

        public DslConfigTask() {
            intervalMs=2000;
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            this.throttle();
            // A null or empty reply clears configList, so the condition bundles become empty apart
            // from the activation count, which is not added when they are empty.
            if (true != runInteractiveCommand("get dsl config", configList, 700))
                configList.clear();
            fillBundlesWithActiveCount(configList, conditionBundles);
            notifyCondition();
        }

        public void notifyCondition() {
            sendUiMessage(16843009L, DataKind.Condtion.getValue(), 0, conditionBundles);
        }

        @Override
        protected void onStop() {
            configList.clear();
            conditionBundles.clear();
        }

    }

    /**
     * Posts only after a successful read. After a failure the previous statsList and bundles are
     * left as they were, so the UI keeps the last counters.
     */
    private class ErrorStatsTask extends ModemTask {

        public ErrorStatsTask() {
            intervalMs=3000;
        }

        @Override
        public void runOnce() throws InterruptedException, IOException {
            this.throttle();
            if (true == runInteractiveCommand("get dsl stats cntrs", statsList, 700)) {
                fillBundles(statsList, errorStatsBundles);
                sendUiMessage(16843009L, DataKind.ErrorStatistics.getValue(), 0, errorStatsBundles);
            }
        }

        @Override
        protected void onStop() {
            statsList.clear();
            errorStatsBundles.clear();
        }
    }

    /**
     * lastMode holds the showtime state seen at the previous poll. firstPoll makes the next poll
     * do the full initialPoll. configChanged forces a re-read of the config, params and channel
     * bits. Its thread loop calls only pollOnce.
     */
    private class ModemCommander extends ModemTask {

        boolean lastMode = false;
        boolean firstPoll = true;
        boolean configChanged = true;

        public ModemCommander() {
            intervalMs=3000;
            tagName="ModemCommander";
        }

        @Override
        public void runOnce() throws InterruptedException {
            pollOnce();
        }

        /**
         * 依次刷新全部数据
         *
         * @throws InterruptedException
         */
        public void pollAll() throws InterruptedException {
            try {
                this.throttle();
                /*如果是第一次*/
                initialPoll();
                pvcTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl Pvc");
                dslConfigTask.runOnce();
                // The config parser keeps its state from the runOnce above, so isShowtime reflects
                // the reply just read.
                ModemInfoParser inf = (ModemInfoParser) DslLogicFactory2.getLogicForOrder("get dsl config", configList);
                /*是否是SHOWTIME*/
                boolean currentMode = inf.isShowtime();
                /*showtime状态发生变化*/
                if (currentMode != lastMode) {
                    configChanged = true;
                    /*not showtime-->showtime*/
                    if (true == currentMode && !lastMode) {
                        activeCount++;
                        DslLogger.debug(tagName,"激活次数加1");
                    }
                    lastMode = currentMode;
                }
                dslConfigTask.notifyCondition();
                DslLogger.debug(tagName, "Modem Dsl Config");
                paramsTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl Param");
                channelBitTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl ChannelBit");
                pvcTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl Pvc");

                statsTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl Error Statistic");
                pvcTask.runOnce();
                DslLogger.debug(tagName, "Modem Dsl Pvc");
            } catch (IOException e) {
                /*socket中断*/
                e.printStackTrace();
                pvcList.clear();
                /*线程未被外界中断时才报告错误*/
                if (true != Thread.currentThread().isInterrupted()) {
                    sendUiMessage(16843009L, DataKind.Report.getValue(), ReportKind.RunningError.getValue(), new XdslException("Running Error detected",e).toBundles());
                }
                Thread.currentThread().interrupt();
            }
        }

        /**
         * 轮询一次
         *
         * @throws InterruptedException
         */
        public void pollOnce() throws InterruptedException {
            // Each sub-task's runOnce throttles against that task's own interval, so this thread
            // can sleep several times per poll. For example, the second dslConfigTask.runOnce just
            // after the first one waits about 2000 ms.
            try {
                this.throttle();
                /*如果是第一次*/
                initialPoll();
                pvcTask.runOnce();
                dslConfigTask.runOnce();
                ModemInfoParser inf = (ModemInfoParser) DslLogicFactory2.getLogicForOrder("get dsl config", configList);
                /*是否是SHOWTIME*/
                boolean currentMode = inf.isShowtime();
                /*showtime状态发生变化或者TASK标志本轮应该更新*/
                if (currentMode != lastMode || true == configChanged) {
                    if (true == configChanged) {
                        dslConfigTask.runOnce();
                        dslConfigTask.notifyCondition();
                    }
                    /*not showtime-->showtime*/
                    if (true == currentMode && !lastMode) {
                        activeCount++;
                        DslLogger.debug(tagName,"激活次数加1");
                        dslConfigTask.notifyCondition();
                    }
                    paramsTask.runOnce();
                    channelBitTask.runOnce();
                    configChanged = false;

                    lastMode = currentMode;
                    // While any phy_up value is still invalid, configChanged stays true, so each
                    // following poll reads the params again until they settle.
                    if (!paramsTask.checkPhyUp()) {
                        configChanged = true;
                    }
                }
                pvcTask.runOnce();
                statsTask.runOnce();
                pvcTask.runOnce();
            } catch (IOException e) {
                /*socket中断*/
                e.printStackTrace();
                pvcList.clear();
                /*线程未被外界中断时才报告错误*/
                if (true != Thread.currentThread().isInterrupted()) {
                    sendUiMessage(16843009L, DataKind.Report.getValue(), ReportKind.RunningError.getValue(), new XdslException("Running Error detected",e).toBundles());
                }
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Does one full read and sets lastMode from it. A modem that is already in showtime when
         * polling starts counts as one activation.
         */
        private void initialPoll() throws InterruptedException, IOException {
            if (firstPoll) {
                dslConfigTask.runOnce();
                pvcTask.runOnce();
                ModemInfoParser inf = (ModemInfoParser) DslLogicFactory2.getLogicForOrder("get dsl config", configList);
                boolean currentMode = inf.isShowtime();

                paramsTask.runOnce();
                statsTask.runOnce();
                channelBitTask.runOnce();
                lastMode = currentMode;
                if (currentMode) {
                    activeCount++;
                    DslLogger.debug(tagName,"激活次数加1");
                }
                firstPoll = false;
            }
        }

        @Override
        protected void onStop() {
            // The sub-tasks run on the commander's thread, so its stop clears their lists and
            // bundles too.
            dslConfigTask.onStop();
            paramsTask.onStop();
            statsTask.onStop();
            channelBitTask.onStop();
            pvcTask.onStop();
        }
    }

    /**
     * Locks the output list while clearing and refilling it. Each map becomes one Bundle whose
     * values are cast to String. A non-String value throws a ClassCastException that is caught for
     * that entry alone, so the key is dropped and the rest are kept. A null raw leaves the output
     * empty.
     */
    private void fillBundles(List<Map<String, Object>> raw, List<Bundle> result) {
        /*如果有输出容器*/
        if (null != result) {
            /*输出容器锁定*/
            synchronized (result) {
                /*清除输出容器*/
                result.clear();
                /*如果不为空*/
                if (raw != null) {
                    for (Map<String, Object> map : raw) {
                        Bundle listNodas = new Bundle();
                        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                            try {
                                listNodas.putString(entry.getKey(), (String) entry.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        result.add(listNodas);
                    }
                }
            }
        }
    }

    /**
     * The count goes into the first bundle under the name found at the idActivedTimes ordinal of
     * ACTIVED_TIMES_NAMES. Nothing is written when the list is empty.
     */
    private void fillBundlesWithActiveCount(List<Map<String, Object>> raw, List<Bundle> result) {
        fillBundles(raw, result);
        /*向激活次数这个字段填入数据*/
        if (result != null && !result.isEmpty() && result.get(0) != null) {
            final String[] ACTIVED_TIMES_NAMES = DslInfoNames.ACTIVED_TIMES_NAMES;
            String key = ACTIVED_TIMES_NAMES[DslInfoNames.ActivedTimesId.idActivedTimes.ordinal()];
            result.get(0).putString(key, String.valueOf(activeCount));
        }
    }

    /**
     * All three numbers are narrowed to int for the Message. The message is delivered after 500
     * ms, and it is dropped silently when no Handler is set.
     */
    private void sendUiMessage(long type, long dataKind, long value, Object whatData) {
        if (null != handler) {
            Message m = handler.obtainMessage((int) type, (int) dataKind, (int) value, whatData);
            handler.sendMessageDelayed(m, 500);//延迟0.5S发送
        }

    }

    /**
     * Base loop shared by all tasks. run() calls runOnce until the thread is interrupted. An
     * IOException is logged and the loop continues, and the next runOnce is throttled as usual. An
     * InterruptedException or the end of the loop calls onStop.
     */
    abstract class ModemTask implements Runnable {
		protected String tagName="ModemAbstract";
        protected long intervalMs = 5000L;
        long lastRunTime = 0;
        public Thread thread = null;
        ArrayList<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();

        @Override
        public void run() {
            DslLogger.warn(tagName, tagName + "is Startings now");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (false == Thread.currentThread().isInterrupted()) {
                        DslLogger.debug(tagName, tagName + "::runOnce");
                        runOnce();
                    } else {
                        DslLogger.debug(tagName, tagName + "::run isInterrupted，退出");
                        onStop();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    DslLogger.debug(tagName, tagName + "::run 收到中止线程的信号，退出");
                    onStop();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    DslLogger.debug(tagName, tagName + "::run 异常 " + e.getMessage());
                }
            }
            onStop();
            DslLogger.debug(tagName, tagName + "::run 执行完毕，退出");
        }

        /**
         * lastRunTime starts at 0, so the first call does not wait. Example: with intervalMs 3000
         * and a last run 1000 ms ago, it sleeps 2000 ms. Interrupts are checked before and after
         * the sleep, so a stop requested during the wait ends the task.
         */
        protected void throttle() throws InterruptedException {
            /* 中断时抛出异常，否则保证两次执行之间至少间隔intervalMs */
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            long timeNow = new Date().getTime();
            long timeSub = timeNow - lastRunTime;
            if (timeSub < intervalMs) {
                Thread.sleep(intervalMs - timeSub);
            }
            lastRunTime = new Date().getTime();
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }

        /**
         * Creates a thread only when none is alive, and returns the current thread either way.
         */
        public Thread startAsThread() {
            DslLogger.debug(tagName, tagName + "::runAsThread");
			new Exception().printStackTrace();
            if (!isThreadAlive()) {
                thread = new Thread(this, tagName);
                thread.start();
            }
            return thread;
        }

		protected void onStop(){
			
		}
		
        public boolean isThreadAlive() {
            boolean retBoolean=false;
            if (thread != null && thread.isAlive()) {
                retBoolean=true;
            }
            return retBoolean;
        }

        /**
         * Only interrupts the thread and always returns true. The task ends at its next throttle
         * or at the check in the loop.
         */
        public boolean stopThread() {
        	DslLogger.debug(tagName, tagName + "::StopThisThread as below");
			new Exception().printStackTrace();
            if (thread != null && thread.isAlive())
                thread.interrupt();
            return true;
        }

        public abstract void runOnce() throws InterruptedException, IOException;

        /**
         * Posts at once, without the 500 ms delay that sendUiMessage uses.
         */
        protected void sendEmptyMessage(int what) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what);
                handler.sendMessage(msg);
            }
        }

        protected void sendMessage(int what, Object obj) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what, obj);
                handler.sendMessage(msg);
            }
        }

        protected void sendMessageWithArgs(int what, int arg1, int arg2, Object obj) {
            if (null != handler) {
                Message msg = handler.obtainMessage(what, obj);
                handler.sendMessage(msg);
            }
        }

        public ArrayList<Bundle> getBundles() {
            return bundles;
        }

    }

    /**
     * Uses the base 5000 ms interval. Outside showtime it sends no command; the params parser runs
     * with null input instead, so the posted bundles are blank rather than stale.
     */
    private class ParamsTask extends ModemTask {
        static final String KEY_PHY_UP = "phy_up";

        @Override
        public void runOnce() throws InterruptedException, IOException {
            this.throttle();
            /*通过找GET_DSL_CONFIG的处理类，可以查得当前MODEM状态，若不是SHOWTIME，就不发送参数查询命令*/
            ModemInfoParser info = (ModemInfoParser) DslLogicFactory2.getLogicById(DslLogicFactory2.DslLogicId.idDslConfig);
            PhysicalLayerParser pa = (PhysicalLayerParser) DslLogicFactory2.getLogicForOrder("get dsl params", paramsList);
            if (null != info && info.isShowtime()) {
                if (true != runInteractiveCommand("get dsl params", paramsList, 2000))
                    paramsList.clear();
                fillBundles(paramsList, paramsBundles);
            }
            if (null == pa || null == info || !info.isShowtime()) {
                /*空白解析*/
                if (null != pa) {
                    pa.parse(null);
                }
                /*根据上述空白解析，生成空白容器*/
                fillBundles(paramsList, paramsBundles);
            }
            sendUiMessage(16843009L, DataKind.Params.getValue(), 0, paramsBundles);
        }

        /**
         * Returns false when paramsList has five entries or fewer. Otherwise it checks entries 1
         * to 4: an entry without phy_up passes, and a null value or one containing "-", "null" or
         * "NaN" fails. For example, with eight entries and entry 2 holding "-", the result is
         * false.
         */
        private boolean checkPhyUp() {
            /* 检测第1到4项的phy_up字段是否为有效值 */
            boolean result = false;
            if (null != paramsList) {
                if (paramsList.size() <= 5) {
                    return result;
                }
                for (int i = 1; i <= 4; i++) {
                    Map<String, Object> eleMap = new HashMap<String, Object>();
                    eleMap = paramsList.get(i);
                    if (eleMap.containsKey(KEY_PHY_UP)) {
                        String upString = (String) eleMap.get(KEY_PHY_UP);
                        if (null == upString || upString.contains("-") || upString.contains("null") || upString.contains("NaN")) {
                            return result;
                        }
                    }
                }
            }
            result = true;
            return result;
        }

        @Override
        protected void onStop() {
            paramsList.clear();
            paramsBundles.clear();
        }
    }

}
