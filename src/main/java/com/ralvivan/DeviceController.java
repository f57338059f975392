/*
 * Detects which handheld model the SDK runs on and drives that model's hardware through a single
 * cached controller. detectInstance reads the "pt.label" system property, or "ro.product.name" if
 * that is empty, maps it to a ModelType, and the constructor picks a model-specific DeviceControl.
 * Nearly every public method forwards to that object. Some guard against it being null; others
 * call it directly. The controller also keeps its own state: which of the Route and Onu functions
 * are in use, since they share one network port, and whether the extra network card is in modem
 * mode.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.AssertUtil;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.LogUtils;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.ShellExecutor;
import com.ralvivan.support.util.SystemFiles;
import com.ralvivan.support.util.SystemProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeviceController {
    public final static String TAG = "SystemOper";
    /**
     * Set only after detection succeeds, so a failed detection leaves it null and the next call
     * runs the whole property lookup again.
     */
    private static DeviceController instance = null;
    /**
     * Static but assigned in the instance constructor; because the constructor runs once per
     * successful detection, it holds the control object for the detected model.
     */
    private static DeviceControl deviceControl = null;

    /**
     * 产品型号
     */
    public enum ModelType {
        /**
         * Each constant is mapped to a control class in the constructor and to a Placement in
         * getPlacement; adding one means extending both switches, or getPlacement throws for it.
         */
        ST306B, ST307, ST317, ST907, ST327, ST327A, ST917, ST908, ST917Os51WithSeiralportExpander, ST917Os51WithoutSeiralportExpander, ST327V2,
    }

    /**
     * PPPOE状态机
     */
    public enum PppoeDialState {
        /**
         * The ids are the codes returned by checkPppoeState: 1 dial succeeded, 2 dialing, 3 not
         * dialed.
         */
        NoDial(3), Dialing(2), DialSuc(1);
        PppoeDialState(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        private final int id;
        /**
         * Any code other than 1, 2 or 3 gives null, so getPppoeDialState can return null.
         */
        static PppoeDialState fromId(int id) {
            switch (id) {
                case 1: return DialSuc;
                case 2: return Dialing;
                case 3: return NoDial;
                default: return null;
            }
        }

        /**
         * For example DialSuc gives "DialSuc(1)".
         */
        public String describe() {
            return name() + "(" + id + ")";
        }
    }

    public enum FunctionType {
         Route,
         Fsm,
         Dmm,
         Pon,
         Lookfor,
         RedLight,
         Xdsl,
         Onu,
         Onu2Pin,
         TelephoneLineTester,
         CableTester,
         Barcode,
        FingerPrint,
        Lf,
        Uhf,
        FarIr,
        Printer,
        Rs485,
        InfraredThermometer,
        HfB,
    }

    /**
     * Unlike getPlatform, an undetectable model is an error here: detectInstance returns null, and
     * this throws a RuntimeException instead of returning it.
     */
    public static synchronized DeviceController getInstance() {
        DeviceController oper = detectInstance();
        if (oper == null) {
            String error = "Unable to detect the current product model,please contact company for updating the SDK";
            throw new RuntimeException(error);
        }
        return oper;
    }

    /**
     * Both this and getInstance synchronize on the class, so two threads cannot build two
     * controllers or assign deviceControl twice.
     */
    private static synchronized DeviceController detectInstance() {
        if (instance == null) {
            String ptLabel = SystemProperties.get("pt.label");
            // Trimmed and upper-cased with an English locale, so " st-t002 " matches "ST-T002"
            // whatever the device locale is.
            ptLabel = TextUtils.isEmpty(ptLabel) ? "" : ptLabel.trim().toUpperCase(Locale.ENGLISH);
            ModelType product = null;
            // The product-name fallback is used only when pt.label is missing or blank; a
            // non-empty label that matches no branch leaves product null and the name is never
            // consulted.
            if (TextUtils.isEmpty(ptLabel)) {
                String prodName = SystemProperties.get("ro.product.name");
                prodName = TextUtils.isEmpty(prodName) ? "" : prodName.toUpperCase(Locale.ENGLISH);
                // The first two tests require the name to start with the model; the rest only
                // require it to contain the text. The first match in this order wins.
                if (prodName.startsWith("ST306B")) {
                    product = ModelType.ST306B;
                } else if (prodName.startsWith("ST307")) {
                    product = ModelType.ST307;
                } else if (prodName.contains("ST308")) {
                    product = ModelType.ST317;
                } else if (prodName.contains("ST309")) {
                    product = ModelType.ST317;
                } else if (prodName.contains("ST317")) {
                    product = ModelType.ST317;
                } else if (prodName.contains("PDA_")) {
                    if (isVendorBrand()) {
                        product = ModelType.ST327;
                    } else {
                        product = null;
                    }
                } else if (prodName.contains("ST907")) {
                    product = ModelType.ST907;
                } else if (prodName.contains("ST327")) {
                    product = ModelType.ST327;
                } else if (prodName.contains("ST917")) {
                    product = ModelType.ST917;
                }
            } else if (ptLabel.contains("ST-T1")) {
                product = ModelType.ST907;
            } else if (ptLabel.contains("ST-3")) {
                product = ModelType.ST317;
            } else if (ptLabel.contains("ST-T002")) {
                if (Build.VERSION.SDK_INT < 22) {
                    product = ModelType.ST917;
                } else {
                    product = ModelType.ST917Os51WithSeiralportExpander;
                }
            } else if (ptLabel.contains("ST-T003")) {
                product = ModelType.ST908;
            } else if (ptLabel.contains("ST-T004")) {
                product = ModelType.ST917Os51WithoutSeiralportExpander;
            } else if (ptLabel.contains("ST-4")) {
                product = ModelType.ST327;
            } else if (ptLabel.contains("ST-P005")) {
                product = ModelType.ST327A;
            } else if (ptLabel.contains("ST-P006")) {
                product = ModelType.ST327V2;
            }
            // Logs the bilingual error on every failed attempt and caches nothing, so later calls
            // retry detection.
            if (product == null) {
                logUnknownProduct();
                return null;
            }
            instance = new DeviceController(product);
        }
        return instance;
    }

    /**
     * Private, so instances come only from detectInstance. The switch covers all eleven ModelType
     * constants, so the default branch is not reached for the current enum.
     */
    private DeviceController(ModelType product) {
        AssertUtil.assertTrue(product != null);
        modelType = product;
        switch (product) {
            case ST306B:
            case ST307:
                deviceControl = new SystemCtlMsm7627();
                break;
            case ST907:
            case ST317:
                deviceControl = new SystemCtlMsm8625();
                break;
            case ST327:
                deviceControl = new SystemCtlSt327();
                break;
            case ST327A:
                deviceControl = new SystemCtlSt327A();
                break;
            case ST917:
            case ST917Os51WithSeiralportExpander:
                // ST917 and the Os51 variant with the serial port expander share one control
                // class. The variant without the expander has its own.
                deviceControl = new DevicePowerController();
                break;
            case ST917Os51WithoutSeiralportExpander:
                deviceControl = new SystemCtlMsm8916TsingtaoSt917WithoutSerialportExpander();
                break;
            case ST908:
                deviceControl = new SystemControlSt908();
                break;
            case ST327V2:
                deviceControl = new SystemCtlSt327V2();
                break;
            default:
                deviceControl = null;
                break;
        }
    }

    public ModelType getModelType() {
        return modelType;
    }

    /**
     * The product model, or null when it cannot be detected.
     */
    public static ModelType getPlatform() {
        // Runs the same cached detection as getInstance but returns null instead of throwing when
        // the model is unknown.
        DeviceController controller = detectInstance();
        return controller == null ? null : controller.getModelType();
    }

    /**
     * 打开网卡接口
     */
    public void bringUpEth0() {
        SystemFiles.Eth0Commands.Eth0Link.bringUp();
    }


    /**
     * 启动2G/3G模块电源
     */
    public void modemPowerOn() {
        // Called without the null guard used by the light and tester methods below, so it depends
        // on the constructor having set deviceControl.
        deviceControl.modemPowerOn();
    }

    /**
     * 关闭2G/3G模块电源
     */
    public void modemPowerOff() {
        deviceControl.modemPowerOff();
    }

    /**
     * 启动PON模块电源
     */
    public void ponPowerOn() {
        deviceControl.ponPowerOn();
        // The method returns at least 200 ms after the module is switched on, and so does
        // openPort, which calls it.
        SystemClock.sleep(200);
    }

    /**
     * 关闭PON模块电源
     */
    public void ponPowerOff() {
        deviceControl.ponPowerOff();
    }

    /**
     * 启动扩展网卡
     */
    public void startNetcard() {
        LogUtil.verbose(TAG, "startNetcard");
        deviceControl.startNetcard();
    }

    /**
     * 关闭扩展网卡
     */
    public void stopNetcard() {
        LogUtil.verbose(TAG, "stopNetcard");
        deviceControl.stopNetcard();
    }

    /**
     * 返回当前pppoe拨号状态
     *
     * @return 1-拨号成功，2-正在拨号，3-尚未拨号
     */
    public int checkPppoeState() {
        return deviceControl.checkPppoeState();
    }

    public PppoeDialState getPppoeDialState() {
        // Converts the numeric state through fromId, so an unexpected code yields null rather than
        // an exception.
        return PppoeDialState.fromId(deviceControl.checkPppoeState());
    }

    /**
     * 删除eth0的默认路由
     */
    public void deleteEth0DefaultRoute() {
        // Models ST327A and ST327V2 skip this entirely; on every other model the eth0 default
        // route is deleted.
        if (getModelType() != ModelType.ST327A && getModelType() != ModelType.ST327V2) {
            SystemFiles.DefaultRoute.deleteDefaultRoute("eth0");
        }
    }

    /**
     * 检查eth0网卡是否已经供电
     *
     * @return 供电true
     */
    public boolean checkEth0Powered() {
        return deviceControl.checkEth0Powered();
    }


    /**
     * 使用系统默认的命令进行DHCP
     */
    public void startDhcp() {
        deviceControl.startDhcp();
    }

    /**
     * 配置pppoe拨号帐号密码
     *
     * @param strUser 拨号用户名
     * @param strPassword 拨号密码
     */
    public void setPppoeParams(String strUser, String strPassword) {
        deviceControl.setPppoeParams(strUser, strPassword);
    }

    /**
     * 配置PPPOE拨号下的 用户名和密码
     *
     * @param strUser 拨号用户名
     * @param strPassword 拨号密码
     * @return 错误值
     */
    public int dialPppoeWithCredentials(String strUser, String strPassword) {
        return deviceControl.dialPppoeWithCredentials(strUser, strPassword);
    }

    /**
     * 检测到pppoe已连接后，启动路由等操作
     */
    public void startPppoeDial() {
        deviceControl.startPppoeDial();
    }

    /**
     * 删除路由等操作
     */
    public void stopPppoeDial() {
        deviceControl.stopPppoeDial();
    }

    /**
     * 检查当前Pppoe的错误情况
     *
     * @return 错误代码
     */
    public int getPppoeError() {
        return deviceControl.getPppoeError();
    }

    /**
     * Returns {received bytes, transmitted bytes} for the interface, or null when the shell output
     * is missing, empty, contains "error" or does not parse as numbers.
     */
    public long[] getNodeTraffic(StNetMnger.NetworkNode node) {
        if (node == null) {
            throw new IllegalArgumentException("node can't be null");
        }
        // The enum constant's name is used directly as the interface name passed to ifconfig.
        String nodeName = node.name();
        // Turns detailed logging off for this thread during the two shell calls and clears that
        // setting afterwards.
        ShellExecutor.setThreadLogDetail(false);
        // Both commands grep the single ifconfig line holding both counters, such as "RX
        // bytes:1234 (1.2 KiB)  TX bytes:5678 (5.6 KiB)". Field 2 is "bytes:1234", and tr deletes
        // the characters b, y, t, e, s and ':' to leave "1234".
        List<String> listRx = ShellExecutor.execute("busybox ifconfig -a " + nodeName + "|busybox grep 'RX bytes'|busybox awk '{print $2}'|busybox tr -d 'bytes:'");
        // On the same line, field 6 is "bytes:5678", which tr reduces to the transmit count 5678.
        List<String> listTx = ShellExecutor.execute("busybox ifconfig -a " + nodeName + "|busybox grep 'RX bytes'|busybox awk '{print $6}'|busybox tr -d 'bytes:'");
        ShellExecutor.clearThreadLogDetail();
        long[] ls = null;
        if (listRx == null || listTx == null) {
            return null;
        }
        if (listRx.size() == 0 || listTx.size() == 0) {
            return null;
        }
        // Only the first output line of each command is used.
        String rxStr = listRx.get(0).trim();
        String txStr = listTx.get(0).trim();
        if (rxStr.contains("error") || txStr.contains("error")) {
            LogUtil.verbose("网络检测", "检测到PPPOE 未 连接");
            return null;
        }
        try {
            // A NumberFormatException is caught and only logged, so ls stays null and the method
            // returns null.
            ls = new long[] { Long.valueOf(rxStr), Long.valueOf(txStr) };
            LogUtil.verbose("网络检测", "检测到PPPOE 已 连接");
        } catch (java.lang.NumberFormatException ex) {
            LogUtil.verbose("网络检测", "检测到PPPOE 未 连接");
        }
        return ls;
    }


    /**
     * Reads /proc/net/dev and returns the counters of the first line containing "ppp", or null
     * when no such line exists.
     */
    public long[] getPppoeTraffic() {
        long[] ls = null;
        ShellExecutor.setThreadLogDetail(false);
        List<String> list = ShellExecutor.execute("cat /proc/net/dev");
        ShellExecutor.clearThreadLogDetail();

        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            String string = list.get(i);
            if (string.contains("ppp")) {
                String[] sstrings = string.split(":");
                // A line such as "ppp0: 1000 10 0 0 0 0 0 0 2000 20 ..." is split at ':' and its
                // whitespace runs collapsed. Index 0 (1000) is receive bytes and index 8 (2000) is
                // transmit bytes, following the kernel's column layout.
                String[] strings = sstrings[1].trim().replaceAll("\\s+", " ").split(" ");
                LogUtil.verbose("网络检测", "检测到PPPOE 已 连接");
                return new long[] { Long.valueOf(strings[0]), Long.valueOf(strings[8]) };
            }
        }
        LogUtil.verbose("网络检测", "检测到PPPOE 未 连接");
        return ls;
    }


    /**
     * 获取机器中保持的用户名，密码
     */
    public final String[] getPppoeUserNameAndPassword() {
        return deviceControl.getPppoeUserNameAndPassword();
    }

    /**
     * 设置任务栏拨号通道小红点
     *
     * @param ct 上下文
     * @param bShow 是否显示
     */
    public void setPppoeIconState(Context ct, boolean bShow) {
        deviceControl.setPppoeIconState(ct, bShow);
    }

    /**
     * 设置任务栏网卡 小绿点
     *
     * @param ct 上下文
     * @param bShow 是否显示
     */
    public void setNetcardIconState(Context ct, boolean bShow) {
        deviceControl.setNetcardIconState(ct, bShow);
    }

    /**
     * 红色高亮警示灯 打开
     */
    public void redLightOn() {
        // From here on most methods do nothing when no control object was chosen; the boolean
        // queries return false in that case.
        if (deviceControl != null) {
            deviceControl.redLightOn();
        }
    }

    /**
     * 红色高亮警示灯 关闭
     */
    public void redLightOff() {
        if (deviceControl != null) {
            deviceControl.redLightOff();
        }
    }

    /**
     * 启动线序测试仪电源
     */
    public void cableTesterOn() {
        if (deviceControl != null) {
            deviceControl.cableTesterOn();
        }
    }

    /**
     * 关闭线序测试仪电源
     */
    public void cableTesterOff() {
        if (deviceControl != null) {
            deviceControl.cableTesterOff();
        }
    }

    /**
     * 启动电话电源 插在 电话(RJ11)接口
     */
    public void telePhoneOn0() {
        if (deviceControl != null) {
            deviceControl.telePhoneOn0();
        }
    }

    /**
     * 启动电话电源 插在 网线RJ45 电话接口
     */
    public void telePhoneOn1() {
        if (deviceControl != null) {
            deviceControl.telePhoneOn1();
        }
    }

    /**
     * 关闭电话电源
     */
    public void telePhoneOff() {
        if (deviceControl != null) {
            deviceControl.telePhoneOff();
        }
    }

    /**
     * 当前机型是否支持部分功能
     *
     * @return true:支持，false：不支持
     */
    public boolean isSupported() {
        // Stays false when there is no control object, so an unrecognized setup reports the
        // feature as unsupported.
        boolean bRet = false;
        if (deviceControl != null) {
            bRet = deviceControl.isSupported();
        }
        return bRet;
    }

    /**
     * 当前机型是否支持部分功能
     *
     * @return true:支持，false: 不支持
     */
    public boolean isPrivateStorageSupported() {
        boolean bRet = false;
        if (deviceControl != null) {
            bRet = deviceControl.isPrivateStorageSupported();
        }
        return bRet;
    }

    /**
     * 打开强光源
     */
    public void lookforOn() {
        if (deviceControl != null) {
            deviceControl.lookforOn();
        }
    }

    /**
     * 关闭强光源
     */
    public void lookforOff() {
        if (deviceControl != null) {
            deviceControl.lookforOff();
        }
    }

    /**
     * 使用前准备工作
     */
    public void prepare() {
        if (deviceControl != null) {
            deviceControl.prepare();
        }
    }

    public void setup(Context context) {
        if (deviceControl != null) {
            deviceControl.setup(context);
        }
    }

    /**
     * 开启DMM电源
     */
    public void dmmPowerOn() {
        if (deviceControl != null) {
            deviceControl.dmmPowerOn();
        }
    }


    /**
     * 开启FSM电源
     */
    public void fsmPowerOn() {
        if (deviceControl != null) {
            deviceControl.fsmPowerOn();
        }
    }

    /**
     * 关闭FSM电源
     */
    public void fsmPowerOff() {
        if (deviceControl != null) {
            deviceControl.fsmPowerOff();
        }
    }

    /**
     * 供电给ONU解密
     *
     * @param type:PinType
     */
    public void onuPowerOn(PinType type) {
        if (deviceControl != null) {
            deviceControl.onuPowerOn(type);
        }
    }

    /**
     * 关闭ONU解密
     *
     * @param type:PinType
     */
    public void onuPowerOff(PinType type) {
        if (deviceControl != null) {
            deviceControl.onuPowerOff(type);
        }
    }
    /**
     * 向CPU2发送Gpio通知工作模式
     *
     */
    public void gpioCpu2On() {
        // Like gpioCpu2Off, this forwards without a null guard.
        deviceControl.gpioCpu2On();
    }
    public void gpioCpu2Off() {
        deviceControl.gpioCpu2Off();
    }

    /**
     * 测速模块上电：打开扩展网卡（模块经网口供电并与PDA相连）
     */
    public void powerOn() {
        // Records Route as in use only after the network card is started, so
        // getExcludedFunctions(Onu) then reports Route.
        startNetcard();
        functionsInUse.add(FunctionType.Route);
    }

    /**
     * 测速模块上电后打开eth0
     */
    public void initialize() {
        // Separate from powerOn; resetSession calls it after powerOn so that eth0 comes up on the
        // restarted card.
        bringUpEth0();
    }

    /**
     * 测速模块断电：关闭扩展网卡
     */
    public void powerOff() {
        // Removing Route from the set is harmless if it was never added, because set removal
        // ignores missing members.
        stopNetcard();
        functionsInUse.remove(FunctionType.Route);
    }

    /**
     * 测速模块（ONU测速）所用串口
     */
    public String getSerialPortPath() {
        // Returns the same path as getPonSerialPortPath.
        return deviceControl.getPonSerialPortPath();
    }

    /**
     * ONU测速：打开串口一端（PON模块供电）
     */
    public void openPort() {
        ponPowerOn();
        // Marks Onu as in use after the PON module is powered, including the 200 ms wait in
        // ponPowerOn.
        functionsInUse.add(FunctionType.Onu);
    }

    /**
     * ONU测速：关闭串口一端（PON模块断电）
     */
    public void closePort() {
        ponPowerOff();
        functionsInUse.remove(FunctionType.Onu);
    }

    /** 网卡模式：3 为普通网卡模式，MODEM_MODE 为接猫（xDSL）模式 */
    private static final int NET_CARD_MODE = 3, MODEM_MODE = 4;
    /**
     * Per-instance and starts at 3. Only enterModemMode changes it to 4; resetNetCardMode and
     * exitModemMode set it back to 3.
     */
    private int netCardMode = NET_CARD_MODE;

    /**
     * xDSL：网卡加电并切到接猫模式
     */
    public void enterModemMode() {
        // Starts the network card before switching the recorded mode to MODEM_MODE.
        startNetcard();
        netCardMode = MODEM_MODE;
    }

    public int getNetCardMode() {
        return netCardMode;
    }

    public void resetNetCardMode() {
        netCardMode = NET_CARD_MODE;
    }

    /**
     * xDSL：退出接猫模式（网卡的电源与地址已由调用者恢复）
     */
    public void exitModemMode() {
        // Changes only the recorded mode; it does not stop the card that enterModemMode started.
        resetNetCardMode();
    }

    /** 正在使用的功能（测速模块与ONU共用网口，不能同时使用） */
    private final Set<FunctionType> functionsInUse = java.util.Collections.synchronizedSet(
            java.util.EnumSet.noneOf(FunctionType.class));

    /**
     * 与指定功能互斥且正在使用的功能
     */
    public Set<FunctionType> getExcludedFunctions(FunctionType function) {
        // A fresh set is built each time, so callers may modify the result without touching
        // functionsInUse.
        Set<FunctionType> excluded = java.util.EnumSet.noneOf(FunctionType.class);
        // Route and Onu exclude each other; every other function, and null, gets an empty set. For
        // example, after openPort(), getExcludedFunctions(Route) returns {Onu}, and after
        // closePort() it returns {}.
        FunctionType other = function == FunctionType.Route ? FunctionType.Onu
                : function == FunctionType.Onu ? FunctionType.Route : null;
        if (other != null && functionsInUse.contains(other)) {
            excluded.add(other);
        }
        return excluded;
    }

    /**
     * 结束与测速模块的会话：模块断电
     */
    public void stopSession() {
        powerOff();
    }

    /**
     * 重置与测速模块的会话：模块断电后重新上电
     */
    public void resetSession() {
        // The order is stop the card, start it, then bring up eth0. Route is removed and added
        // again, so it ends marked as in use.
        powerOff();
        powerOn();
        initialize();
    }

    public static enum PinType {
        ONU2Pin, ONU3Pin
    }

    /**
     * The constructor is package-private, so only classes in com.ralvivan can supply a barcode
     * configuration, and this controller hands one out through getBarcodeScannerHandle.
     */
    public static abstract class BarcodeConfig {
        BarcodeConfig(){}

        /**
         * 查询Handler Name
         */
        public abstract String getPath();
        public abstract int getBaudRate();

        public abstract void startScan();
        public abstract void stopScan();
        public abstract void powerOn();
        public abstract void powerOff();

        /**
         * 查询Handler Funcactions
         */
        public abstract Set<FunctionType> obtain();
        public abstract boolean isObtainedHere();
        public abstract void release();

        public abstract BarcodeSession getSession();

        public static abstract class BarcodeSession {
            public abstract BarcodeModel getModel();
            public abstract void setModel(BarcodeModel model) throws IOException;
            public abstract boolean isConfigured();
            public abstract void clear();
        }

        /**
         * Each constant has a fixed numeric id, distinct from its ordinal, which is what getId
         * reports.
         */
        public static enum BarcodeModel implements ModeTable.ConfigItem.ConfigCode {
            @Deprecated DefaultTriggedByPinXorU(0), TriggedByPin(1),
            @Deprecated CilicoCz100(2),
            MotorolaSE655(3), MotorolaSE955(4),
            ZebraSE4710(5),
            HoneywellN3680(6), HoneywellN4313(7),
            NewLandEm3070(8), NewLandEm3096(9),
            MindeouE966(10), ZebraEm1350(11),
            /**
             * The ids do not follow declaration order: this constant uses 65534 and is declared
             * before the constant with id 12.
             */
            St908NoSelected(65534),
            HoneywellN6603(12),
            ;

            private static final HashMap<Integer, BarcodeModel> BY_ID = new HashMap<Integer, BarcodeModel>();
            private final int id;

            BarcodeModel(int id) {
                this.id = id;
            }
            static {
                // Fills BY_ID when the enum initializes. A repeated id throws AssertionError, so a
                // new constant that reuses an id makes the enum fail to load.
                for (BarcodeModel barcodeModel : BarcodeModel.values()) {
                    if (BY_ID.get(barcodeModel.getId()) != null) {
                        throw new AssertionError("ID相同的配置被引入");
                    }
                    BY_ID.put(barcodeModel.getId(), barcodeModel);
                }
            }
            @Override
            public int getId() {
                return id;
            }
        }

    }

    /**
     * Models ST317, ST327, ST306B, ST307, ST327A and ST327V2 report BuiltIn, and the ST917 family,
     * ST908 and ST907 report External. Both groups together cover every ModelType, so the throw is
     * reached only for a constant added without a case here.
     */
    public Placement getPlacement() {
        Placement placement = null;
        switch (getModelType()) {
            case ST317: case ST327: case ST306B: case ST307: case ST327A: case ST327V2:
                placement = Placement.BuiltIn;
                break;
            case ST917: case ST917Os51WithSeiralportExpander: case ST917Os51WithoutSeiralportExpander: case ST908: case ST907:
                placement = Placement.External;
                break;
            default:
                throw new UnsupportedOperationException("this sdk is running in unknown product");
        }
        return placement;
    }

    public static enum Placement {
        External, BuiltIn
    }

    public String getCableTesterSerialPortPath() {
        return deviceControl.getCableTesterSerialPortPath();
    }

    public String getPonSerialPortPath() {
        return deviceControl.getPonSerialPortPath();
    }

    public String getTelePhoneSerialPortPath() {
        return deviceControl.getTelePhoneSerialPortPath();
    }

    /**
     * Forwards without a null guard to the control object's barcode configuration.
     */
    public BarcodeConfig getBarcodeScannerHandle() {
        return deviceControl.getBarcodeScannerHandle();
    }

    public void finish() {
        deviceControl.finish();
    }

    /**
     * 查询交换机模组句柄
     */
    public final IotHandle getIotHandle() {
        return deviceControl.getIotHandle();
    }

    /**
     * A holder for the per-peripheral handles; it is obtained from the control object through
     * getIotHandle.
     */
    public static abstract class IotHandle {
        /**
         * Package-private, so handle types can be derived from it only inside com.ralvivan. The
         * public handle classes below extend it.
         */
        static abstract class HandleBase {
            public abstract void release();
            public abstract boolean isObtainedHere();
            public abstract Set<FunctionType> obtain();
        }

        public static abstract class UhfHandle extends HandleBase {
            public static abstract class UhfBuildModeConfig {
                public abstract UhfBuildMode getBuildMode();
                public abstract void setBuildMode(UhfBuildMode mode) throws IOException;
                public abstract boolean isConfigured();
            }

            public static enum UhfBuildMode implements ModeTable.ConfigItem.ConfigCode {
                DefaultAsBuildOut(0),
                BuildIn(1),
                ;
                private static final HashMap<Integer, UhfBuildMode> BY_ID = new HashMap<Integer, UhfBuildMode>();
                private final int id;
                UhfBuildMode(int id) {
                    this.id = id;
                }
                static {
                    // Same duplicate-id check as in BarcodeModel, but the AssertionError here has
                    // no message.
                    for (UhfBuildMode mode : UhfBuildMode.values()) {
                        if (BY_ID.get(mode.getId()) != null) {
                            throw new AssertionError();
                        }
                        BY_ID.put(mode.getId(), mode);
                    }
                }
                @Override
                public int getId() {
                    return id;
                }
            }

            public abstract void powerOn();
            public abstract void powerOff();
            public abstract String getPath();
            public abstract UhfBuildModeConfig getBuildModeConfig();
        }
        public static abstract class HfBHandle extends HandleBase {
            public abstract void powerOn();
            public abstract void powerOff();
            public abstract SerialPort.Attribution getAttribution();
        }
        public static abstract class PrinterHandle extends HandleBase {
            public abstract void powerOn();
            public abstract void powerOff();
            public abstract SerialPort.Attribution getAttribution();
        }
        public static abstract class FingerPrintHandle extends HandleBase {
            public abstract void powerOn();
            public abstract void powerOff();
            public abstract SerialPort.Attribution getAttribution();
        }

        public static abstract class LfHandle extends HandleBase {
            public static enum LfBuildMode implements ModeTable.ConfigItem.ConfigCode {
                DefaultAsBuildIn(0),
                BuildOut(1),
                ;
                private static final HashMap<Integer, LfBuildMode> BY_ID = new HashMap<Integer, LfBuildMode>();
                private final int id;
                LfBuildMode(int id) {
                    this.id = id;
                }
                static {
                    for (LfBuildMode mode : LfBuildMode.values()) {
                        if (BY_ID.get(mode.getId()) != null) {
                            throw new AssertionError("ID相同的配置被引入");
                        }
                        BY_ID.put(mode.getId(), mode);
                    }
                }
                @Override
                public int getId() {
                    return id;
                }
            }

            public static abstract class LfBuildModeConfig {
                public abstract LfBuildMode getBuildMode();
                public abstract void setBuildMode(LfBuildMode mode) throws IOException;
                public abstract boolean isConfigured();
            }
            public static enum LfTransceiverModel {
                TransceiverModelA, TransceiverModelB, TransceiverModelB2, TransceiverModelC, TransceiverModelD
            }

            public abstract String getPath();
            public abstract void powerOn(LfTransceiverModel model);
            public abstract void powerOff();
            public abstract LfBuildModeConfig getBuildModeConfig();
        }

        public static abstract class FarIrHandle extends HandleBase {
            public static abstract class FarIrBuildModeConfig {
                public abstract FarIrBuildMode getBuildMode();
                public abstract void setBuildMode(FarIrBuildMode mode) throws IOException;
                public abstract boolean isConfigured();
            }

            public static enum FarIrBuildMode implements ModeTable.ConfigItem.ConfigCode {
                DefaultAsBuildIn(0),
                JacketAsFarIrWithRs485(1),
                /**
                 * Uses -1, so ids in this enum are not limited to non-negative values.
                 */
                DefaultAsBuildOut(-1),
                ;
                private static final HashMap<Integer, FarIrBuildMode> BY_ID = new HashMap<Integer, FarIrBuildMode>();
                private final int id;

                FarIrBuildMode(int id) {
                    this.id = id;
                }

                static {
                    for (FarIrBuildMode mode : FarIrBuildMode.values()) {
                        if (BY_ID.get(mode.getId()) != null) {
                            throw new AssertionError("ID相同的配置被引入");
                        }
                        BY_ID.put(mode.getId(), mode);
                    }
                }

                @Override
                public int getId() {
                    return id;
                }
            }

            public abstract void powerOn();
            public abstract void powerOff();
            public abstract FarIrBuildModeConfig getBuildModeConfig();
            public abstract SerialPort.Attribution getAttribution();
        }

        public static abstract class Rs485Handle extends HandleBase {
            public static abstract class Rs485Config {
                public abstract Rs485Mode getBuildMode();
                public abstract void setBuildMode(Rs485Mode mode) throws IOException;
                public abstract boolean isConfigured();
            }

            public static enum Rs485Mode implements ModeTable.ConfigItem.ConfigCode {
                DefaultAsNon(0),
                JacketAsFarIrWithRs485(1),
                ;
                private static final HashMap<Integer, Rs485Mode> BY_ID = new HashMap<Integer, Rs485Mode>();
                private final int id;
                Rs485Mode(int id) {
                    this.id = id;
                }
                static {
                    for (Rs485Mode mode : Rs485Mode.values()) {
                        if (BY_ID.get(mode.getId()) != null) {
                            throw new AssertionError("ID相同的配置被引入");
                        }
                        BY_ID.put(mode.getId(), mode);
                    }
                }
                @Override
                public int getId() {
                    return id;
                }
            }

            public abstract String getPath();
            public abstract void powerOn();
            public abstract void powerOff();
            public abstract com.ralvivan.DeviceController.IotHandle.Rs485Handle.Rs485Config getBuildModeConfig();
        }
        public static abstract class InfraredThermometerHandle extends HandleBase {
            public static abstract class InfraredThermometerConfig {
                public abstract InfraredThermometerMode getBuildMode();
                public abstract void setBuildMode(InfraredThermometerMode mode) throws IOException;
                public abstract boolean isConfigured();
            }

            public static enum InfraredThermometerMode implements ModeTable.ConfigItem.ConfigCode {
                DefaultAsJacketAsInfraredThermometerInRs485Place(0),
                ;
                private static final HashMap<Integer, InfraredThermometerMode> BY_ID = new HashMap<Integer, InfraredThermometerMode>();
                private final int id;
                InfraredThermometerMode(int id) {
                    this.id = id;
                }
                static {
                    for (InfraredThermometerMode mode : InfraredThermometerMode.values()) {
                        if (BY_ID.get(mode.getId()) != null) {
                            throw new AssertionError("ID相同的配置被引入");
                        }
                        BY_ID.put(mode.getId(), mode);
                    }
                }
                @Override
                public int getId() {
                    return id;
                }
            }

            public abstract String getPath();
            public abstract void powerOn();
            public abstract void powerOff();
            public abstract com.ralvivan.DeviceController.IotHandle.InfraredThermometerHandle.InfraredThermometerConfig getBuildModeConfig();
        }

        /**
         * Every getter in this base class throws IllegalAccessError, so a handle offers only the
         * peripherals whose getters a subclass overrides.
         */
        public UhfHandle getUhfHandle() {
            throw new IllegalAccessError();
        }
        public FarIrHandle getFarIrHandle() {
            throw new IllegalAccessError();
        }
        public FingerPrintHandle getFingerPrintHandle() {
            throw new IllegalAccessError();
        }
        public PrinterHandle getPrinterHandle() {
            throw new IllegalAccessError();
        }
        public LfHandle getLfHandle() {
            throw new IllegalAccessError();
        }
        public Rs485Handle getRs485Handle() {
            throw new IllegalAccessError();
        }
        public InfraredThermometerHandle getInfraredThermometerHandle() {
            throw new IllegalAccessError();
        }
        public HfBHandle getHfBHandle() {
            throw new IllegalAccessError();
        }
    }

    /**
     * Set once in the constructor from the detected product and read by getModelType, getPlacement
     * and deleteEth0DefaultRoute.
     */
    private ModelType modelType;

    /**
     * Writes the same message in Chinese and in English; detectInstance calls it each time
     * detection fails.
     */
    private static void logUnknownProduct() {
        final String postfixCh = "请联系公司更新SDK";
        LogUtils.logError("SDK", "无法检测到当前运行的产品型号，" + postfixCh);
        final String postfixEn = "please contact company for updating the SDK";
        LogUtils.logError("SDK", "Unable to detect the current product model," + postfixEn);
    }

    /**
     * Public and static, so it can be called without a detected model.
     */
    public static void logOldSdk() {
        final String postfixCh = "请联系公司更新SDK";
        LogUtils.logError("SDK", "当前sdk版本过旧，" + postfixCh);
        final String postfixEn = "please contact company for updating the SDK";
        LogUtils.logError("SDK", "The current SDK version is too old," + postfixEn);
    }

    /**
     * Same two-language layout, but the message says the SDK will continue in compatible mode.
     */
    private static void logCompatibleMode() {
        final String postfixCh = "将以兼容模式运行，请联系公司更新SDK";
        LogUtils.logError("SDK", "无法检测到当前运行的产品型号，" + postfixCh);
        final String postfixEn = "will run in compatible mode,please contact company for updating the SDK";
        LogUtils.logError("SDK", "Unable to detect the current product model," + postfixEn);
    }

    /**
     * Upper-cases the "ro.product.brand" property and a fixed brand string, then tests whether the
     * first contains the second, so the match ignores case and surrounding text.
     */
    private static boolean isVendorBrand() {
        String senter = SystemProperties.get("ro.product.brand");
        senter = senter.trim().toUpperCase(Locale.ENGLISH);
        return senter.contains("Senter".toUpperCase(Locale.ENGLISH));
    }

    /**
     * Forwards to the control object, unlike getExcludedFunctions, which works only from this
     * controller's own Route and Onu set.
     */
    public Set<FunctionType> checkCurrentFunctionsCollisionWith(FunctionType function) {
        return deviceControl.checkCurrentFunctionsCollisionWith(function);
    }

    public void dmmPowerOff() {
        if (deviceControl != null) {
            deviceControl.dmmPowerOff();
        }
    }

    /**
     * Calls the control object's no-argument onuPowerOn, which is distinct from
     * onuPowerOn(PinType) above.
     */
    public void onuDefaultPowerOn() {
        if (deviceControl != null) {
            deviceControl.onuPowerOn();
        }
    }

    public void onuDefaultPowerOff() {
        if (deviceControl != null) {
            deviceControl.onuPowerOff();
        }
    }

    /**
     * Like the two storage queries that follow, this returns false when there is no control object
     * instead of throwing.
     */
    public boolean hasPrivateStorage(Context ctx) {
        return deviceControl != null ? deviceControl.hasPrivateStorage(ctx) : false;
    }

    public boolean isPrivateStorageReady(Context ctx) {
        return deviceControl != null ? deviceControl.isPrivateStorageReady(ctx) : false;
    }

    public boolean isPrivateStorageMounted(Context ctx) {
        return deviceControl != null ? deviceControl.isPrivateStorageMounted(ctx) : false;
    }
}
