/*
 * Gives each peripheral function (barcode, fingerprint, LF, UHF, far-IR, HfB) a handle that
 * switches sysfs power pins through SysfsPin and reports the serial device from TtyPath. Exclusive
 * use goes through PowerFunction. It pairs each function with a LocalSocketLock and checks a
 * static table of which functions may run together; obtain returns the set of blocking functions,
 * or an empty set when the function is held. Several handles drive the same pins or tty nodes, so
 * some powerOff methods check another function's lock before lowering a shared pin. UHF and LF
 * choose their tty and pins from build modes stored in PowerModeTables, read at call time through
 * the DeviceController singleton.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.BarcodeConfig;
import com.ralvivan.DeviceController.BarcodeConfig.BarcodeModel;
import com.ralvivan.DeviceController.BarcodeConfig.BarcodeSession;
import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.DeviceController.IotHandle;
import com.ralvivan.DeviceController.IotHandle.FingerPrintHandle;
import com.ralvivan.DeviceController.IotHandle.HfBHandle;
import com.ralvivan.DeviceController.IotHandle.LfHandle;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfBuildMode;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfBuildModeConfig;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfTransceiverModel;
import com.ralvivan.DeviceController.IotHandle.UhfHandle;
import com.ralvivan.DeviceController.IotHandle.UhfHandle.UhfBuildMode;
import com.ralvivan.DeviceController.IotHandle.UhfHandle.UhfBuildModeConfig;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildMode;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildModeConfig;
import com.ralvivan.ModeTable.ConfigItem;
import com.ralvivan.SystemDeviceControl.SysfsSwitch;
import com.ralvivan.SystemDeviceControl.SysfsSwitch.PowerFileSwitch;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.LogUtils;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The two overrides below are the entry points to every handle here; all lock state lives in
 * static enums, so separate instances of this class share it.
 */
public class DevicePowerController extends SystemCtlMsm8916 {
    /**
     * The handles' log calls repeat this same tag text as a literal.
     */
    private final static String LOG_TAG = "SystemCtlMsm8916St917";

    //region 设备句柄
    @Override
    public BarcodeConfig getBarcodeScannerHandle() {
        // Always the same anonymous BarcodeConfig, built once when the instance is constructed.
        return barcodeDevice;
    }

    @Override
    public IotHandle getIotHandle() {
        // Exposes the five radio and sensor handles through one object; see rfDevice.
        return rfDevice;
    }
    //endregion

    //region 数据结构声明和工具方法
    //硬件上电文件描述
    public enum SysfsPin implements SysfsSwitch {
        /**
         * Every pin sits in the same sysfs directory and is paired with its own file name; the
         * constructor turns the pair into a PowerFileSwitch.
         */
        XT_DC_IN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dc_in_en"),
        XT_GPIO_112("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_112"),
        XT_GPIO_114("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_114"),
        XT_GPIO_118("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_118"),
        XT_GPIO_119("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_119"),
        XT_GPIO_49("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_49"),
        XT_LF_EN("/sys/devices/soc.0/xt_dev.68/", "xt_lf_en"),
        XT_UART1_START("/sys/devices/soc.0/xt_dev.68/", "xt_uart1_start"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
        XT_VCC_3V3_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vcc_3v3_en"),
        XT_SCAN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en"),
        ;

        /**
         * Runs once per constant at enum initialization, so each pin's PowerFileSwitch is shared
         * by every handle that drives that pin.
         */
        SysfsPin(String base, String name) {
            pinPath = PowerFileSwitch.create(base, name);
        }

        private final PowerFileSwitch pinPath;


        @Override
        public synchronized String getPath() {
            return pinPath.getFullPath();
        }

        /**
         * Synchronized on the enum constant, so writes to one pin are serialized across handles.
         * Because false is ignored for XT_VBAT_OUT_EN, callers such as uhfHandle.powerOff that
         * pass false for it leave it high.
         */
        @Override
        public synchronized void setEnabled(boolean newState) {
            //XT_VBAT_OUT_EN 不会被拉低
            if (this == XT_VBAT_OUT_EN && !newState) {
                return;
            }
            // The guard avoids building the path string when debug logging is off.
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(LOG_TAG, getPath() + " enabled:" + newState);
            }
            pinPath.setEnabled(newState);
        }

        @Override
        public Boolean isEnabled() {
            return null;
        }

    }

    /**
     * A single static lock shared by every PowerFunction query and by farIrHandle.powerOff. Calls
     * nest while holding it: obtain holds it while getConflictsOf, isHeld and isOccupied each
     * acquire and release it again. Every acquire is paired with a release in a finally block.
     */
    private static final CountedLock conflictLock = new CountedLock("FunctionPowerStatementFlag");

    //功能上电冲突管理器,管理各功能模块的上电占用及其状态
    private static enum PowerFunction {
        /**
         * Each constant links a public FunctionType to a LocalSocketLock named from the shared
         * prefix plus the second string. That string, not the constant name, identifies the lock,
         * so renaming it changes which lock is used.
         */
        Barcode(FunctionType.Barcode, "Barcode"),
        FingerPrint(FunctionType.FingerPrint, "Pon"),
        Lf(FunctionType.Lf, "CableTester"),
        Uhf(FunctionType.Uhf, "RedLight"),
        FarIr(FunctionType.FarIr, "Lookfor"),
        HfB(FunctionType.HfB, "Hf"),
        ;

        /**
         * The lock object is created when the enum initializes; creating it does not take the
         * lock.
         */
        private PowerFunction(FunctionType powerType, String identifierId) {
            this.powerType = powerType;
            this.lockFlag = new LocalSocketLock("FunctionPowerStatementFlag." + identifierId);
        }

        /**
         * 设备状态锁
         */
        private final LocalSocketLock lockFlag;

        /**
         * 用户能够配置和理解的功能含义
         */
        private final FunctionType powerType;

        /**
         * Reports, under conflictLock, whether the LocalSocketLock says another holder has this
         * function; getConflictsOf uses it to find blocking functions.
         */
        synchronized boolean isOccupied() {
            try {
                conflictLock.acquire();
                return lockFlag.isLockedByOther();
            } finally {
                conflictLock.release();
            }
        }

        /**
         * Uses the open state of this side's socket; every handle's isObtainedHere and release
         * call this rather than isObtainedHere below.
         */
        synchronized boolean isHeld() {
            try {
                conflictLock.acquire();
                return lockFlag.isSocketOpen();
            } finally {
                conflictLock.release();
            }
        }

        /**
         * Releases only when the socket is open, so calling it on a function not held here does
         * nothing.
         */
        synchronized void relinquish() {
            try {
                conflictLock.acquire();
                if (lockFlag.isSocketOpen()) {
                    lockFlag.release();
                }
            } finally {
                conflictLock.release();
            }
        }

        /**
         * Each rule names a function followed by the functions it may run alongside. The static
         * block mirrors every pair, so listing B under A also lets B run with A. Pairs never
         * listed stay false and count as conflicts. No rule lists a function with itself, so every
         * function conflicts with itself.
         */
        private enum ConflictRule {
            P1(Barcode, FarIr, FingerPrint, Lf, Uhf, HfB),
            P2(FarIr, Barcode, FingerPrint, Lf, HfB),
            P3(FingerPrint, Barcode, FarIr, Lf, Uhf, HfB),
            P4(Lf, Barcode, FarIr, FingerPrint, Uhf),
            P5(Uhf, Barcode, FingerPrint, Lf, HfB),
            ;

            //region 工具数据初始化
            public final static Map<PowerFunction, Map<PowerFunction, Boolean>> CONFLICT_MAP;

            static {
                // Built in a local map and only published once fully filled, so CONFLICT_MAP is
                // never seen half built.
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();

                //所有单元默认情况下采用默认值，可避免疏漏带来的异常
                for (PowerFunction 功能配置一 : PowerFunction.values()) {
                    // Each row starts with all six functions set to false, so any function missing
                    // from the rules defaults to conflicting.
                    HashMap<PowerFunction, Boolean> intenal = new HashMap<PowerFunction, Boolean>();
                    for (PowerFunction 功能配置二 : PowerFunction.values()) {

                        intenal.put(功能配置二, false);

                    }
                    冲突配置.put(功能配置一, intenal);
                }

                //设置特性配置
                for (ConflictRule 并行项 : values()) {
                    PowerFunction 功能配置 = 并行项.function;
                    PowerFunction[] 可并行配置数组 = 并行项.parallelFunctions;
                    //配置正向关系
                    for (int i = 0; i < 可并行配置数组.length; i++) {

                        // Worked row for Uhf: P5 gives Barcode, FingerPrint, Lf and HfB, and P1,
                        // P3 and P4 mirror Uhf back to it. No rule pairs Uhf with FarIr, so
                        // Uhf–FarIr and Uhf–Uhf stay false.
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        //配置逆向关系
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }
                }
                //子结构集合不可修改
                for (PowerFunction 功能配置 : PowerFunction.values()) {

                    // Rows are wrapped before the outer map so neither level can be changed
                    // through getConflictMap.
                    冲突配置.put(功能配置, Collections.unmodifiableMap(冲突配置.get(功能配置)));
                }
                //顶层集合不可修改
                CONFLICT_MAP = Collections.unmodifiableMap(冲突配置);
            }

            //endregion
            //region 冲突关系指定
            private final PowerFunction function;
            private final PowerFunction[] parallelFunctions;

            /**
             * The varargs list is stored as passed; the static block only reads it.
             */
            private ConflictRule(PowerFunction fsp, PowerFunction... fs) {
                this.function = fsp;
                this.parallelFunctions = fs;
            }

            //获得单例Map
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getConflictMap() {
                return ConflictRule.CONFLICT_MAP;
            }
            //endregion


        }

        //封装工具方法类------访问冲突方案
        public synchronized static Set<PowerFunction> getConflicts(FunctionType func) {
            // Goes through fromPowerType, so a FunctionType without a PowerFunction raises
            // IllegalArgumentException here.
            return getConflictsOf(fromPowerType(func));
        }

        /**
         * Returns an empty set at once when this process already holds func. Otherwise it walks
         * func's row, and each function marked false that another holder has locked joins the
         * result. Example for HfB: no rule for Lf or HfB lists HfB with Lf, so its false entries
         * are Lf and HfB. The result is therefore a subset of {Lf, HfB}, and it is non-empty only
         * when one of them is locked elsewhere.
         */
        public synchronized static Set<PowerFunction> getConflictsOf(PowerFunction func) {
            if (func.isHeld()) {
                //如果本功能已独占，返回空集合
                return Collections.unmodifiableSet(new HashSet<PowerFunction>());
            } else {
                //如果无法独占，判断冲突关系
                HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();
                try {
                    conflictLock.acquire();
                    // A copy of the row is iterated while conflictLock is held; the source rows
                    // are immutable.
                    HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<PowerFunction, Boolean>();
                    parallellMapForParameterFunctionStatement.putAll(ConflictRule.getConflictMap().get(func));
                    for (PowerFunction statement : parallellMapForParameterFunctionStatement.keySet()) {
                        // Every row was filled for all six functions, so the null check never
                        // rejects an entry from the built map.
                        if ((parallellMapForParameterFunctionStatement.get(statement) != null)
                                && (!parallellMapForParameterFunctionStatement.get(statement))) {
                            // Because a function's own entry is false, a function already locked
                            // by another holder reports itself as a conflict.
                            if (statement.isOccupied()) {
                                当前冲突的功能集合.add(statement);
                            }
                        }
                    }
                } finally {
                    conflictLock.release();
                }
                return Collections.unmodifiableSet(当前冲突的功能集合);
            }
        }

        /**
         * Covers exactly the six FunctionType values that have a PowerFunction; any other value
         * reaches the default and throws.
         */
        public static PowerFunction fromPowerType(FunctionType powerType) {
            final PowerFunction result;
            switch (powerType) {
                case Barcode:
                    result = Barcode;
                    break;
                case FarIr:
                    result = FarIr;
                    break;
                case FingerPrint:
                    result = FingerPrint;
                    break;
                case Lf:
                    result = Lf;
                    break;
                case Uhf:
                    result = Uhf;
                    break;
                case HfB:
                    result = HfB;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return result;
        }

        /**
         * 独占资源
         *
         * @return 与本功能冲突的功能集合，无冲突时为空集合
         */
        public Set<FunctionType> obtain() {
            // Runs entirely under conflictLock. If the socket is already open, it returns empty.
            // If any conflict exists, it returns their FunctionTypes. Otherwise it tries the lock:
            // success returns empty, and failure returns a set holding only this function's own
            // type. An empty result therefore comes only from the already-open check or a
            // successful tryLock.
            try {
                conflictLock.acquire();
                //如果此项功能已被本进程锁定，返回空集合
                if (this.lockFlag.isSocketOpen()) {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.debug(LOG_TAG, "obtain:", this.powerType.name(), " is locked here");
                    }
                    return new HashSet<FunctionType>();
                }
                //如果不满足独占条件，返回冲突的功能集合
                {
                    // The socket was just found closed, so getConflictsOf takes its
                    // conflict-walking branch here, not its early empty return.
                    Set<PowerFunction> conflicts = getConflictsOf(this);
                    if (conflicts.size() > 0) {

                        StringBuilder sb = new StringBuilder();
                        for (PowerFunction conflict : conflicts) {
                            sb.append(" " + conflict.name());
                        }
                        if (LogUtil.isDebugEnabled())
                            LogUtil.debug(LOG_TAG, "obtain:" + this.powerType.name() + " failed with collision :" + sb.toString());

                        // The result is converted to public FunctionType values, because
                        // PowerFunction is private.
                        HashSet<FunctionType> retRaw = new HashSet<FunctionType>();
                        for (PowerFunction conflict : conflicts) retRaw.add(conflict.powerType);
                        return Collections.unmodifiableSet(retRaw);
                    }
                }
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.verbose(LOG_TAG, "obtain:", this.powerType.name(), " is not locked here");
                }
                //当前功能未被本地锁定且没有冲突，尝试排他锁定
                boolean lockSuc = this.lockFlag.tryLock();
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.debug(LOG_TAG, "obtain:" + this.powerType.name() + " relock success? " + lockSuc);
                }
                // A failed tryLock is reported as a collision with this function itself, so
                // callers see a non-empty set as before.
                if (!lockSuc) {
                    LogUtils.logError(LOG_TAG, "obtain:" + this.powerType.name() + " relock success? " + lockSuc);
                    HashSet<FunctionType> occupied = new HashSet<FunctionType>();
                    occupied.add(this.powerType);
                    return Collections.unmodifiableSet(occupied);
                }
                return new HashSet<FunctionType>();
            } finally {
                conflictLock.release();
            }
        }

        /**
         * Checks isLocked, not the socket state used by isHeld. Only the shared-pin checks in
         * barcodeDevice.powerOff and farIrHandle.powerOff call this.
         */
        synchronized boolean isObtainedHere() {
            try {
                conflictLock.acquire();
                return this.lockFlag.isLocked();
            } finally {
                conflictLock.release();

            }
        }
    }

    /**
     * Four serial nodes, shared more widely than the constant names suggest. WK2 serves UHF in
     * DefaultAsBuildOut, LF in BuildOut and far-IR. WK1 serves the fingerprint and UHF in BuildIn.
     * WK3 serves LF in DefaultAsBuildIn and HfB.
     */
    private static enum TtyPath {
        ttysWK0_BarcodeOnly("/dev/ttysWK0"),
        ttysWK1_FingerPrintOnly("/dev/ttysWK1"),
        ttysWK2_Uhf_FarIr("/dev/ttysWK2"),
        ttysWK3_LfOnly("/dev/ttysWK3");

        ;

        //region 私有化构造和实现
        private TtyPath(String path) {
            this.devicePath = path;
        }

        private final String devicePath;
        //endregion

        //region 属性获取
        public String getPath() {
            return this.devicePath;
        }
        //endregion
    }
    //endregion

    //region 设备对象呈现
    private BarcodeConfig barcodeDevice = new BarcodeConfig() {
        // Fixed node, independent of the barcode model stored in the session.
        @Override  //获取设备路径
        public String getPath() {
            return TtyPath.ttysWK0_BarcodeOnly.getPath();
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        // Raises the same XT_SCAN_EN pin that farIrHandle.powerOn raises.
        @Override
        public void powerOn() {
            SysfsPin.XT_SCAN_EN.setEnabled(true);
        }

        @Override
        public void powerOff() {

            // Leaves XT_SCAN_EN high while the far-IR lock is taken here, because far-IR uses that
            // pin too; farIrHandle.powerOff makes the mirror check for barcode.
            if (!PowerFunction.FarIr.isObtainedHere())
                SysfsPin.XT_SCAN_EN.setEnabled(false);
        }

        // Scanning is gated by XT_UART1_START, apart from the power pin, so stop and start do not
        // power the module on or off.
        @Override
        public void stopScan() {
            SysfsPin.XT_UART1_START.setEnabled(false);
        }

        @Override
        public void startScan() {
            SysfsPin.XT_UART1_START.setEnabled(true);

        }

        @Override
        public Set<FunctionType> obtain() {
            // Barcode conflicts only with itself in the table, so this fails only when another
            // holder has the barcode lock.
            return PowerFunction.Barcode.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            // Uses the socket-open check, while farIrHandle.powerOff checks barcode through
            // PowerFunction.isObtainedHere.
            return PowerFunction.Barcode.isHeld();
        }

        @Override
        public void release() {
            // The isHeld check repeats the one inside relinquish, so releasing an unheld barcode
            // does nothing.
            if (PowerFunction.Barcode.isHeld())
                PowerFunction.Barcode.relinquish();
        }

        // Stores the selected barcode model in barcodeModeTable; these methods hold no state of
        // their own.
        BarcodeSession session = new BarcodeSession() {
            @Override
            public BarcodeModel getModel() {
                // ConfigItem.get is cast to the enum type, as every mode getter here does.
                return (BarcodeModel) PowerModeTables.barcodeModeTable.get();
            }

            @Override
            public void setModel(BarcodeModel barcodeModel) throws IOException {
                PowerModeTables.barcodeModeTable.set(barcodeModel);
            }

            @Override
            public boolean isConfigured() {
                return PowerModeTables.barcodeModeTable.isConfigured();
            }

            @Override
            public void clear() {
                PowerModeTables.barcodeModeTable.clear();
            }
        };

        @Override
        public BarcodeSession getSession() {
            return this.session;
        }
    };


    /**
     * The getters read the outer handle fields when called, not when rfDevice is built, so
     * declaring rfDevice before those fields does not leave it returning null after construction.
     */
    private final IotHandle rfDevice = new IotHandle() {
        @Override
        public UhfHandle getUhfHandle() {
            return uhfHandle;
        }

        @Override
        public LfHandle getLfHandle() {
            return lfHandle;
        }

        @Override
        public FarIrHandle getFarIrHandle() {
            return farIrHandle;
        }

        @Override
        public FingerPrintHandle getFingerPrintHandle() {
            return fingerPrintHandle;
        }

        @Override
        public HfBHandle getHfBHandle() {
            return hfBHandle;
        }
    };

    //endregion

    //region UHF句柄实现控制,动态分流!!!!!!!!!!!!!!
    private final UhfHandle uhfHandle = new UhfHandle() {

        // Reads the build mode through the DeviceController singleton on every call.
        // DefaultAsBuildOut gives WK2, which is shared with far-IR, and the table marks the two as
        // conflicting. BuildIn gives WK1. Any other mode throws IllegalStateException.
        @Override
        public String getPath() {
            String path;
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildOut:
                    path = TtyPath.ttysWK2_Uhf_FarIr.getPath();
                    break;
                case BuildIn:
                    path = TtyPath.ttysWK1_FingerPrintOnly.getPath();
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
            return path;
        }

        // In DefaultAsBuildOut it raises XT_DC_IN_EN and XT_VBAT_OUT_EN and lowers XT_GPIO_112,
        // which farIrHandle.powerOn raises. In BuildIn it raises only XT_VCC_3V3_EN, the pin the
        // fingerprint handle also drives.
        @Override
        public synchronized void powerOn() {
            //这里拉高vbat_out_en
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildOut:
                    SysfsPin.XT_DC_IN_EN.setEnabled(true);
                    SysfsPin.XT_VBAT_OUT_EN.setEnabled(true);
                    SysfsPin.XT_GPIO_112.setEnabled(false);

                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.info("SystemCtlMsm8916St917", "uhfHandle:powerOn");
                    }
                    break;
                case BuildIn:
                    SysfsPin.XT_VCC_3V3_EN.setEnabled(true);
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
        }

        // The mode is re-read here, so changing it between powerOn and powerOff changes which pins
        // are lowered. In DefaultAsBuildOut the XT_VBAT_OUT_EN write is dropped by SysfsPin, so
        // only XT_DC_IN_EN goes low, and XT_GPIO_112 is left as is. In BuildIn, XT_VCC_3V3_EN goes
        // low for the fingerprint as well.
        @Override
        public synchronized void powerOff() {
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildOut:
                    SysfsPin.XT_DC_IN_EN.setEnabled(false); //关闭电源
                    SysfsPin.XT_VBAT_OUT_EN.setEnabled(false);


                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.info("SystemCtlMsm8916St917", "uhfHandle:powerOff");
                    }
                    break;
                case BuildIn:
                    SysfsPin.XT_VCC_3V3_EN.setEnabled(false);
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // An empty set means the lock is held; otherwise it lists the blocking functions, and
            // the result is only logged here.
            Set<FunctionType> functions = PowerFunction.Uhf.obtain();
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "uhfHandle:obtainOrCollision:", functions);
            }
            return functions;
        }

        @Override
        public synchronized void release() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "uhfHandle:relinquish");
            }
            // Logs which path was taken; relinquish would itself do nothing when the function is
            // not held.
            if (PowerFunction.Uhf.isHeld()) {
                PowerFunction.Uhf.relinquish();
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917",
                            "uhfHandle:relinquish:isObtainedHere==true,relinquish");
                }
            } else {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917",
                            "uhfHandle:relinquish:isObtainedHere==false,do nothing");
                }
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Uhf.isHeld();
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "uhfHandle:isObtainedHere==", isObtainedHere);
            }
            return isObtainedHere;
        }

        // Persists the UHF build mode in uhfModeTable; getPath, powerOn and powerOff reach it
        // again through the DeviceController singleton.
        private final UhfBuildModeConfig modeConfig = new UhfBuildModeConfig() {
            @Override
            public UhfBuildMode getBuildMode() {
                return (UhfBuildMode) PowerModeTables.uhfModeTable.get();
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfBuildMode) throws IOException {
                PowerModeTables.uhfModeTable.set(uhfBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return PowerModeTables.uhfModeTable.isConfigured();
            }
        };

        @Override
        public UhfBuildModeConfig getBuildModeConfig() {
            return this.modeConfig;
        }
    };

    //endregion

    //region LF 句柄实现控制,动态分流!!!!!!!!!!!!!!
    private final LfHandle lfHandle = new LfHandle() {
        // DefaultAsBuildIn gives WK3, the node HfB also uses, and the table marks Lf and HfB as
        // conflicting. BuildOut gives WK2, shared with UHF and far-IR. Any other mode throws
        // UnsupportedOperationException.
        @Override
        public String getPath() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "当前低频配置为：",
                        DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
            }
            String path;
            switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildIn:
                    path = TtyPath.ttysWK3_LfOnly.getPath();
                    break;
                case BuildOut:
                    path = TtyPath.ttysWK2_Uhf_FarIr.getPath();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return path;
        }

        // Remembers the model passed to powerOn so powerOff knows which pins to lower; null means
        // nothing was powered through this handle, and powerOff then does nothing.
        private LfTransceiverModel currentModel = null;

        // A null model is rejected. A previous model is powered off first, so switching models
        // lowers the old pins before the new ones go high. currentModel is set before the mode
        // switch, so if the switch throws it still holds the new model.
        @Override
        public synchronized void powerOn(LfTransceiverModel model) {
            if (model == null) throw new IllegalArgumentException();
            if (this.currentModel != null) this.powerOff();
            this.currentModel = model;
            {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917", "当前低频配置为：",
                            DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
                }
                switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {
                    // In this mode every model uses the same XT_LF_EN pin.
                    case DefaultAsBuildIn:
                        SysfsPin.XT_LF_EN.setEnabled(true);
                        break;
                    case BuildOut:
                        // Models A, B, B2 and C raise XT_VBAT_OUT_EN, which SysfsPin never lowers;
                        // D raises XT_DC_IN_EN, which powerOff can lower.
                        switch (model) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                            case TransceiverModelC:
                                SysfsPin.XT_VBAT_OUT_EN.setEnabled(true);
                                break;
                            case TransceiverModelD:
                                SysfsPin.XT_DC_IN_EN.setEnabled(true);
                                break;
                            default:
                                throw new IllegalStateException("unknown lf model");
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("unknown lf configuration");
                }
            }
        }

        @Override
        public synchronized void powerOff() {
            // Worked trace: powerOn(TransceiverModelC) in DefaultAsBuildIn raises XT_LF_EN, and
            // here C takes the no-action branch, so XT_LF_EN stays high after powerOff. In
            // BuildOut only D lowers a pin. currentModel is cleared only when no branch throws.
            if (this.currentModel != null) {

                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917", "当前低频配置为：",
                            DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
                }
                switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {
                    case DefaultAsBuildIn:
                        switch (this.currentModel) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                                SysfsPin.XT_LF_EN.setEnabled(false); //下电
                                break;
                            case TransceiverModelC:
                                break;//无需执行任何动作
                            case TransceiverModelD:
                                SysfsPin.XT_LF_EN.setEnabled(false); //下电
                                break;
                            default:
                                throw new IllegalStateException("unknown lf model");
                        }
                        break;
                    case BuildOut:
                        {
                            switch (this.currentModel) {
                                case TransceiverModelA:
                                case TransceiverModelC:
                                case TransceiverModelB2:
                                case TransceiverModelB:
                                    break; //无法拉低该电源
                                case TransceiverModelD:
                                    SysfsPin.XT_DC_IN_EN.setEnabled(false); //下电
                                    break;
                                default:
                                    throw new IllegalStateException("unknown lf model");
                            }

                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("unknown lf configuration");
                }
                this.currentModel = null;
            }
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // Lf conflicts only with itself and HfB, so a non-empty result names one of those.
            Set<FunctionType> functions = PowerFunction.Lf.obtain();
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "lfHandle:obtainOrCollision:", functions);
            }
            return functions;
        }

        @Override
        public synchronized void release() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "lfHandle:relinquish");
            }
            // Logs the branch; relinquish would do nothing when the function is not held here.
            if (PowerFunction.Lf.isHeld()) {
                PowerFunction.Lf.relinquish();
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917",
                            "lfHandle:relinquish:isObtainedHere==true,relinquish");
                }
            } else {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info("SystemCtlMsm8916St917",
                            "lfHandle:relinquish:isObtainedHere==false,do nothing");
                }
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Lf.isHeld();
            if (LogUtil.isDebugEnabled()) {
                LogUtil.info("SystemCtlMsm8916St917", "lfHandle:isObtainedHere==", isObtainedHere);
            }
            return isObtainedHere;
        }

        // Persists the LF build mode in lfModeTable, which getPath, powerOn and powerOff read at
        // call time.
        private final LfBuildModeConfig modeConfig = new LfBuildModeConfig() {
            @Override
            public LfBuildMode getBuildMode() {
                return (LfBuildMode) PowerModeTables.lfModeTable.get();
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
                PowerModeTables.lfModeTable.set(lfBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return PowerModeTables.lfModeTable.isConfigured();
            }
        };

        @Override
        public LfBuildModeConfig getBuildModeConfig() {
            return this.modeConfig;
        }
    };
    //endregion

    //region FarIr 句柄实现控制,动态分流!!!!!!!!!!!!!!
    private final FarIrHandle farIrHandle = new FarIrHandle() {
        @Override
        public SerialPort.Attribution getAttribution() {
            // Builds a new Attribution on every call, for WK2 with 8 data bits, the Parity.Event
            // setting and one stop bit plus the numeric arguments shown. UHF in DefaultAsBuildOut
            // and LF in BuildOut use the same node.
            return SerialPort.Attribution.newInstanceOf(
                    TtyPath.ttysWK2_Uhf_FarIr.getPath(),
                    1200,
                    386,
                    SerialPortImpl.TermiosHelper.CSize.CSize8,
                    SerialPortImpl.TermiosHelper.Parity.Event,
                    SerialPortImpl.TermiosHelper.StopBits.StopBits1);
        }

        // XT_SCAN_EN is shared with barcode. XT_GPIO_112 is the pin uhfHandle.powerOn drives low,
        // and the table marks FarIr and Uhf as conflicting.
        @Override
        public synchronized void powerOn() {
            SysfsPin.XT_SCAN_EN.setEnabled(true);

            SysfsPin.XT_VBAT_OUT_EN.setEnabled(true);

            SysfsPin.XT_GPIO_112.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            // Holds conflictLock around the barcode lock check and the pin writes, the same lock
            // obtain holds. XT_VBAT_OUT_EN is not lowered here.
            conflictLock.acquire();
            try {
                //条码功能未在本进程上电时才关闭扫描电源
                if (!PowerFunction.Barcode.isObtainedHere()) {
                    SysfsPin.XT_SCAN_EN.setEnabled(false);
                }
                SysfsPin.XT_GPIO_112.setEnabled(false);
            } finally {
                conflictLock.release();
            }
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // The table marks only Uhf and FarIr itself as conflicting with far-IR.
            return PowerFunction.FarIr.obtain();
        }

        @Override
        public synchronized void release() {
            // The isHeld check repeats the one inside relinquish, so releasing an unheld far-IR
            // does nothing.
            if (PowerFunction.FarIr.isHeld()) {
                PowerFunction.FarIr.relinquish();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FarIr.isHeld();
        }

        // Persists the far-IR build mode; no method here branches on it, so the pins and node do
        // not depend on the mode.
        private final FarIrBuildModeConfig modeConfig = new FarIrBuildModeConfig() {
            @Override
            public FarIrBuildMode getBuildMode() {
                return (FarIrBuildMode) PowerModeTables.farIrModeTable.get();
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
                PowerModeTables.farIrModeTable.set(farIrBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return PowerModeTables.farIrModeTable.isConfigured();
            }
        };

        @Override
        public FarIrBuildModeConfig getBuildModeConfig() {
            return this.modeConfig;
        }
    };

    //endregion

    //region 指纹句柄实现控制,动态分流!!!!!!!!!!!!!!
    private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {
        @Override
        public SerialPort.Attribution getAttribution() {
            // A new Attribution each call on WK1, using the three-argument form with no framing
            // options.
            return SerialPort.Attribution.newInstanceOf(
                    TtyPath.ttysWK1_FingerPrintOnly.getPath(),
                    115200,
                    386);
        }

        @Override
        public synchronized void powerOn() {
            // XT_VCC_3V3_EN is also the UHF BuildIn power pin, so this powerOn and uhfHandle's
            // powerOn in that mode raise the same pin.
            SysfsPin.XT_VCC_3V3_EN.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            // Lowers the shared XT_VCC_3V3_EN whether or not UHF is using it in BuildIn.
            SysfsPin.XT_VCC_3V3_EN.setEnabled(false);
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // FingerPrint conflicts only with itself in the table.
            return PowerFunction.FingerPrint.obtain();
        }

        @Override
        public synchronized void release() {
            if (PowerFunction.FingerPrint.isHeld()) {
                PowerFunction.FingerPrint.relinquish();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FingerPrint.isHeld();
        }
    };

    //endregion

    //region hfB 句柄实现控制,动态分流!!!!!!!!!!!!!!,模板
    private final HfBHandle hfBHandle = new HfBHandle() {
        // Built once when the handle is created, unlike the far-IR and fingerprint attributions,
        // which are rebuilt per call; it uses WK3, the LF DefaultAsBuildIn node.
        private final SerialPort.Attribution attribution = SerialPort.Attribution.newInstanceOf(
                TtyPath.ttysWK3_LfOnly.getPath(), 115200, 386
        );

        @Override
        public SerialPort.Attribution getAttribution() {
            return this.attribution;
        }

        @Override
        public synchronized void powerOn() {
            // Same XT_LF_EN pin as lfHandle in DefaultAsBuildIn, which is why the table keeps Lf
            // and HfB apart.
            SysfsPin.XT_LF_EN.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            // Lowers XT_LF_EN without checking whether LF still needs it.
            SysfsPin.XT_LF_EN.setEnabled(false);
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // Blocked only by Lf or by HfB held elsewhere, as traced in getConflictsOf.
            return PowerFunction.HfB.obtain();
        }

        @Override
        public synchronized void release() {
            if (PowerFunction.HfB.isHeld()) {
                PowerFunction.HfB.relinquish();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.HfB.isHeld();
        }
    };

    //endregion

    //region 冲突判断
    /**
     * 工具方法，检测当前功能集合 是否将会和 输入功能产生冲突
     */
    @Override
    public Set<FunctionType> checkCurrentFunctionsCollisionWith(FunctionType func) {
        // Only reports and takes no lock. The set is empty when func is already held here or when
        // nothing it conflicts with is locked by another holder, and an unmapped FunctionType
        // throws IllegalArgumentException.
        HashSet<FunctionType> ret = new HashSet<FunctionType>();
        Set<PowerFunction> conflicts = PowerFunction.getConflicts(func);
        // Converts to the public FunctionType values, as obtain does.
        for (PowerFunction function : conflicts) {
            ret.add(function.powerType);
        }
        return Collections.unmodifiableSet(ret);
    }

    //endregion

    //region 模式表
    /**
     * 模式配置表
     */
    private static final class PowerModeTables {
        /**
         * Each table is handed to ModeTable.create as an Integer argument followed by mode values,
         * and the mode getters cast ConfigItem.get back to the enum. As a static nested class,
         * PowerModeTables is initialized on the first access to one of these fields.
         */
        private static ConfigItem<LfBuildMode> lfModeTable = ModeTable.create(
                Integer.valueOf(0),
                LfBuildMode.DefaultAsBuildIn,
                LfBuildMode.DefaultAsBuildIn,
                LfBuildMode.BuildOut);
        /**
         * Barcode models are listed in the same layout, and getModel casts the stored value back
         * to BarcodeModel.
         */
        private static ConfigItem<BarcodeModel> barcodeModeTable = ModeTable.create(
                Integer.valueOf(1),
                BarcodeModel.TriggedByPin,
                BarcodeModel.MotorolaSE655,
                BarcodeModel.MotorolaSE955,
                BarcodeModel.HoneywellN4313
                , BarcodeModel.NewLandEm3070
                , BarcodeModel.NewLandEm3096
                , BarcodeModel.MindeouE966
                , BarcodeModel.ZebraEm1350
                , BarcodeModel.TriggedByPin
        );
        /**
         * The UHF table has the same layout as the LF table, with its two build modes.
         */
        private static ConfigItem<UhfBuildMode> uhfModeTable = ModeTable.create(
                Integer.valueOf(2),
                UhfBuildMode.DefaultAsBuildOut,
                UhfBuildMode.DefaultAsBuildOut,
                UhfBuildMode.BuildIn);

        /**
         * Far-IR passes null instead of an Integer and a single mode value.
         */
        private static ConfigItem<FarIrBuildMode> farIrModeTable = ModeTable.create(
                null,
                FarIrBuildMode.DefaultAsBuildOut);

    }
    //endregion
}
