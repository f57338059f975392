/*
 * Switches power, serial-port routing and claim locks for the barcode scanner and the IoT
 * peripherals of one board by writing sysfs GPIO switch files. Each handle reads its scanner model
 * or build mode from the static ModeTables slots. Its powerOn and powerOff then either write pins
 * directly or apply the pin pattern of a PowerFunction constant. Callers claim hardware through
 * obtain. The matching PowerFunction checks the ConflictTable matrix against functions held
 * elsewhere and takes its own named ProcessLock only when nothing conflicts. PowerFunction.powerOn
 * and powerOff throw unless that lock is held here, and every peripheral shares /dev/ttyHSL1,
 * which TtyPort.applyPlace steers with two select pins.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.DeviceController.BarcodeConfig;
import com.ralvivan.DeviceController.BarcodeConfig.BarcodeModel;
import com.ralvivan.DeviceController.BarcodeConfig.BarcodeSession;
import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.DeviceController.IotHandle;
import com.ralvivan.DeviceController.IotHandle.PrinterHandle;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildMode;
import com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildModeConfig;
import com.ralvivan.DeviceController.IotHandle.FingerPrintHandle;
import com.ralvivan.DeviceController.IotHandle.InfraredThermometerHandle;
import com.ralvivan.DeviceController.IotHandle.InfraredThermometerHandle.InfraredThermometerMode;
import com.ralvivan.DeviceController.IotHandle.InfraredThermometerHandle.InfraredThermometerConfig;
import com.ralvivan.DeviceController.IotHandle.LfHandle;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfBuildMode;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfBuildModeConfig;
import com.ralvivan.DeviceController.IotHandle.LfHandle.LfTransceiverModel;
import com.ralvivan.DeviceController.IotHandle.Rs485Handle;
import com.ralvivan.DeviceController.IotHandle.Rs485Handle.Rs485Mode;
import com.ralvivan.DeviceController.IotHandle.Rs485Handle.Rs485Config;
import com.ralvivan.DeviceController.IotHandle.UhfHandle;
import com.ralvivan.DeviceController.IotHandle.UhfHandle.UhfBuildMode;
import com.ralvivan.DeviceController.IotHandle.UhfHandle.UhfBuildModeConfig;
import com.ralvivan.SystemDeviceControl.SysfsSwitch;
import com.ralvivan.SystemDeviceControl.SysfsSwitch.ActivationMode;
import com.ralvivan.SystemDeviceControl.SysfsSwitch.PowerFileSwitch;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialPort.Attribution;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overrides getBarcodeScannerHandle, getIotHandle and checkCurrentFunctionsCollisionWith of
 * SystemCtlMsm8916 with this board's handles. The mode slots, pins and locks those handles use are
 * all static, so every instance of this class drives the same hardware and sees the same
 * selections.
 */
public class SystemControlSt908 extends SystemCtlMsm8916 {

    /**
     * Tag passed to LogUtil by the handles and by PowerFunction, so their debug and error output
     * can be filtered together.
     */
    private static final String TAG2 = "SystemCtlMsm8916St908";

    /**
     * Static lock shared by PowerFunction's static and instance methods and by the far-IR power
     * methods. obtain holds it across conflictsWith and functionLockEntry.lock(), so other callers
     * that also take it cannot claim a function between the check and the lock. Its name is also
     * the prefix of every per-function lock name built in the PowerFunction constructor.
     */
    private static final ProcessLock functionLock = ProcessLock
            .createThreadSafeLock("FunctionPowerStatementFlag");

    /**
     * Package-private, so only code in com.ralvivan creates instances. All state comes from the
     * field initializers below.
     */
    SystemControlSt908() {
    }

    /**
     * Barcode handle. Every method below re-reads the scanner model through DeviceController on
     * each call and branches on it. A model change therefore takes effect on the next call, not on
     * calls already made.
     */
    private BarcodeConfig barcodeHandle = new BarcodeConfig() {

        // Delegates all four operations to the static ModeTables.barcodeModes slot. A model set
        // through one instance is therefore the model every instance and every later switch in
        // this handle sees.
        private BarcodeSession session = new BarcodeSession() {

            @Override
            public BarcodeModel getModel() {
                return ModeTables.barcodeModes.get();
            }

            @Override
            public void setModel(BarcodeModel model) throws IOException {
                ModeTables.barcodeModes.set(model);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.barcodeModes.isConfigured();
            }

            @Override
            public void clear() {
                ModeTables.barcodeModes.clear();
            }
        };

        @Override
        public String getPath() {
            // The scanner uses the same /dev/ttyHSL1 device as every other handle here. Which
            // peripheral is actually connected depends on the last TtyPort.applyPlace call.
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public int getBaudRate() {
            // Fixed rate for the scanner port, independent of the selected model.
            return 9600;
        }

        @Override
        public void powerOn() {
            // Two models are refused with IllegalStateException. Those models own dedicated
            // PowerFunction constants whose pin patterns are all left untouched. For any other
            // model, ttyHSL1 is routed to Top (xt_uart_a and xt_uart_b both low) before xt_scan_en
            // is raised, so the routing is in place before the enable pin rises.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                case ZebraSE4710:
                    throw new IllegalStateException();
                default:
                    TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                    GpioPin.xt_scan_en.setEnabled(true);
                    break;
            }
        }

        @Override
        public void powerOff() {
            // Only xt_scan_en is lowered. The port select pins keep the Top place set by powerOn.
            // The same two models throw here as in powerOn.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                case ZebraSE4710:
                    throw new IllegalStateException();
                default:
                    GpioPin.xt_scan_en.setEnabled(false);
                    break;
            }
        }

        @Override
        public void stopScan() {
            // Lowers xt_uart1_start. This does not check the power state or the claim lock, so it
            // only writes the pin.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                case ZebraSE4710:
                    throw new IllegalStateException();
                default:
                    GpioPin.xt_uart1_start.setEnabled(false);
                    break;
            }
        }

        @Override
        public void startScan() {
            // Raises xt_uart1_start for models on the default path. There is no check that powerOn
            // or obtain ran first.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                case ZebraSE4710:
                    throw new IllegalStateException();
                default:
                    GpioPin.xt_uart1_start.setEnabled(true);
                    break;
            }
        }

        @Override
        public Set<FunctionType> obtain() {
            Set<FunctionType> functions = null;
            // Each of the two refused models maps to its own PowerFunction constant, and every
            // other model maps to Barcode. An empty result means the function is now held here or
            // already was. A non-empty result lists the FunctionTypes that block it, and in that
            // case nothing is locked.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                    functions = PowerFunction.BarcodeOfHoneywellN6603.obtain();
                    break;
                case ZebraSE4710:
                    functions = PowerFunction.BarcodeOfSe4710.obtain();
                    break;
                default:
                    functions = PowerFunction.Barcode.obtain();
                    break;
            }
            return functions;
        }

        @Override
        public boolean isObtainedHere() {
            boolean obtained = false;
            // Chooses the PowerFunction constant by the same model switch as obtain. If the model
            // changed after obtain, this checks a different lock from the one that was taken.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                    obtained = PowerFunction.BarcodeOfHoneywellN6603
                            .isHeldHere();
                    break;
                case ZebraSE4710:
                    obtained = PowerFunction.BarcodeOfSe4710.isHeldHere();
                    break;
                default:
                    obtained = PowerFunction.Barcode.isHeldHere();
                    break;
            }
            return obtained;
        }

        @Override
        public void release() {
            // Unlocks only when held here, so a call without a prior successful obtain does
            // nothing. The constant is chosen from the model read now, so a lock taken under one
            // model is released only while that model is still selected.
            switch (DeviceController.getInstance().getBarcodeScannerHandle()
                    .getSession().getModel()) {
                case HoneywellN6603:
                    if (PowerFunction.BarcodeOfHoneywellN6603.isHeldHere()) {
                        PowerFunction.BarcodeOfHoneywellN6603.release();
                    }
                    break;
                case ZebraSE4710:
                    if (PowerFunction.BarcodeOfSe4710.isHeldHere()) {
                        PowerFunction.BarcodeOfSe4710.release();
                    }
                    break;
                default:
                    if (PowerFunction.Barcode.isHeldHere()) {
                        PowerFunction.Barcode.release();
                    }
                    break;
            }
        }

        @Override
        public BarcodeSession getSession() {
            return session;
        }
    };

    @Override
    public BarcodeConfig getBarcodeScannerHandle() {
        // Returns the one handle created at construction. It is not rebuilt when the model
        // changes.
        return barcodeHandle;
    }

    /**
     * 配置数据
     */
    private static final class ModeTables {

        /**
         * Static selection slots, one per configurable peripheral. Each slot is created from a
         * distinct integer 0 to 5, a value of its type and the array of values it offers. This UHF
         * slot starts at DefaultAsBuildOut, which fromFunction resolves to UhfOuter; BuildIn
         * resolves to UhfInner.
         */
        private static ModeTable.ConfigItem<UhfBuildMode> uhfConfigModes = ModeTable.create(
                0,
                UhfBuildMode.DefaultAsBuildOut,
                new UhfBuildMode[]{
                        UhfBuildMode.DefaultAsBuildOut,
                        UhfBuildMode.BuildIn,
                }
        );

        /**
         * Slot 1. The value passed second, St908NoSelected, is not among the seven offered models.
         * If get returns it, the barcode handle takes its default branch, and fromFunction and
         * obtain resolve it to Barcode.
         */
        private static ModeTable.ConfigItem<BarcodeModel> barcodeModes = ModeTable.create(
                1,
                BarcodeModel.St908NoSelected,
                new BarcodeModel[]{
                        BarcodeModel.MotorolaSE955,
                        BarcodeModel.HoneywellN4313,
                        BarcodeModel.HoneywellN3680,
                        BarcodeModel.ZebraEm1350,
                        BarcodeModel.ZebraSE4710,
                        BarcodeModel.NewLandEm3096,
                        BarcodeModel.HoneywellN6603,
                }
        );


        /**
         * Slot 2. In JacketAsFarIrWithRs485 mode the far-IR handle routes ttyHSL1 to Out and
         * raises xt_uhf_en, xt_reserved_rfid_io1 and xt_reserved_io_3v3_en. The RS485 jacket
         * sequence works those same pins.
         */
        private static ModeTable.ConfigItem<FarIrBuildMode> farIrModes = ModeTable.create(
                2,
                FarIrBuildMode.DefaultAsBuildIn,
                new FarIrBuildMode[]{
                        FarIrBuildMode.DefaultAsBuildIn,
                        FarIrBuildMode.JacketAsFarIrWithRs485,
                }
        );


        /**
         * Slot 3. While the mode is DefaultAsNon, both RS485 power calls throw
         * IllegalStateException, so the jacket mode must be set before power can be switched.
         */
        private static ModeTable.ConfigItem<Rs485Mode> rs485Modes = ModeTable.create(
                3,
                Rs485Mode.DefaultAsNon,
                new Rs485Mode[]{
                        Rs485Mode.DefaultAsNon,
                        Rs485Mode.JacketAsFarIrWithRs485,
                }
        );


        /**
         * Slot 4 offers a single mode. The thermometer handle's switch has a working branch only
         * for that value and throws for anything else.
         */
        private static ModeTable.ConfigItem<InfraredThermometerMode> infraredThermometerModes = ModeTable.create(
                4,
                InfraredThermometerMode.DefaultAsJacketAsInfraredThermometerInRs485Place,
                new InfraredThermometerMode[]{
                        InfraredThermometerMode.DefaultAsJacketAsInfraredThermometerInRs485Place,
                }
        );


        /**
         * Slot 5. The LF handle combines this value with the transceiver model to pick pins. Some
         * pairs are rejected, as traced in LfHandle.powerOn.
         */
        private static ModeTable.ConfigItem<LfBuildMode> lfModes = ModeTable.create(
                5,
                LfBuildMode.DefaultAsBuildIn,
                new LfBuildMode[]{
                        LfBuildMode.DefaultAsBuildIn,
                        LfBuildMode.BuildOut,
                }
        );

        private ModeTables() {
        }

    }

    @Override
    public IotHandle getIotHandle() {
        // Returns deviceHandles, whose getters hand out the per-peripheral handle fields of this
        // instance.
        return deviceHandles;
    }

    /**
     * The getters read the handle fields when they are called, not when this object is built.
     * Although uhfHandle and the others are declared later, the getters return them once
     * construction has finished; a call made during field initialization would see null.
     */
    private final IotHandle deviceHandles = new IotHandle() {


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
        public PrinterHandle getPrinterHandle() {
            return printerHandle;
        }

        @Override
        public Rs485Handle getRs485Handle() {
            return rs485Handle;
        }

        @Override
        public InfraredThermometerHandle getInfraredThermometerHandle() {
            return infraredThermometerHandle;
        }
    };

    @Override
    public Set<FunctionType> checkCurrentFunctionsCollisionWith(
            FunctionType powerType) {
        // Resolves powerType through conflictsOf and keeps only each conflicting function's
        // FunctionType. UhfInner and UhfOuter both map to Uhf, and the three barcode constants map
        // to Barcode, so the HashSet merges them. Unlike obtain, this only reports and locks
        // nothing.
        HashSet<FunctionType> ret = new HashSet<FunctionType>();
        Set<PowerFunction> conflicts = PowerFunction.conflictsOf(powerType);
        for (PowerFunction function : conflicts) {
            ret.add(function.powerType);
        }
        return Collections.unmodifiableSet(ret);
    }

    /**
     * UHF handle. Each call resolves UhfOuter or UhfInner from the current build mode and
     * delegates to that PowerFunction constant. The constant's pin pattern, not this handle,
     * decides which pins move.
     */
    private final UhfHandle uhfHandle = new UhfHandle() {

        // Writes the static uhfConfigModes slot. Changing it changes which PowerFunction every
        // later call of this handle resolves to, including release.
        private final UhfBuildModeConfig buildModeConfig = new UhfBuildModeConfig() {

            @Override
            public UhfBuildMode getBuildMode() {
                return ModeTables.uhfConfigModes.get();
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfConfiguration)
                    throws IOException {
                ModeTables.uhfConfigModes.set(uhfConfiguration);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.uhfConfigModes.isConfigured();
            }
        };

        @Override
        public String getPath() {
            // Same shared ttyHSL1 device. The UHF place on it is Out or Inner, depending on which
            // pattern powerOn applied.
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public synchronized void powerOn() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "uhfHandle:powerOn");
            }
            // PowerFunction.powerOn throws IllegalStateException unless the function was obtained
            // here. For UhfOuter it raises xt_uhf_en and xt_uart_b and lowers xt_uart_a, which is
            // the Out encoding (0,1).
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.Uhf);
            uhfFunctionStatement.powerOn();
            // For UhfOuter, applyPlace(Out) then writes xt_uart_a low and xt_uart_b high again,
            // the same values in a fixed order.
            if (uhfFunctionStatement == PowerFunction.UhfOuter) {
                TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
            }
        }

        @Override
        public synchronized void powerOff() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "uhfHandle:powerOff");
            }
            // Lowers only the pins marked l in the resolved pattern. For UhfOuter, xt_uhf_en and
            // xt_uart_b drop and xt_uart_a is already low, leaving Top (0,0). For UhfInner both
            // select pins drop, also giving Top.
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.Uhf);
            uhfFunctionStatement.powerOff();
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "uhfHandle:obtainOrCollision");
            }
            // Empty set: the resolved UHF function is held here now. Non-empty: the FunctionTypes
            // of functions held elsewhere that the conflict matrix marks as incompatible.
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.Uhf);
            return uhfFunctionStatement.obtain();
        }

        @Override
        public synchronized void release() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "uhfHandle:relinquish");
            }
            // Resolved from the build mode read now. If the mode was changed after obtain, this
            // checks the other UHF constant, and the original lock stays held.
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.Uhf);
            if (uhfFunctionStatement.isHeldHere()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "uhfHandle:isObtainedHere");
            }
            return PowerFunction.fromFunction(FunctionType.Uhf).isHeldHere();
        }

        @Override
        public UhfBuildModeConfig getBuildModeConfig() {
            return buildModeConfig;
        }


    };

    /**
     * LF handle. Unlike the UHF handle, its powerOn and powerOff write pins directly from a model
     * and build-mode table and never call PowerFunction.Lf.powerOn, so they do not require a prior
     * obtain. currentModel records what is on so powerOff can undo it.
     */
    private final LfHandle lfHandle = new LfHandle() {

        /**
         * 依据电源管理的规则，当前模块只能处于power_on已调用但power_off未调用的时候。
         */
        private LfTransceiverModel currentModel;

        // Writes the static lfModes slot. powerOn and powerOff both read the mode through
        // DeviceController at call time.
        private final LfBuildModeConfig buildModeConfig = new LfBuildModeConfig() {

            @Override
            public LfBuildMode getBuildMode() {
                return ModeTables.lfModes.get();
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
                ModeTables.lfModes.set(lfBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.lfModes.isConfigured();
            }
        };

        @Override
        public String getPath() {
            // Same shared ttyHSL1 device. powerOn places the LF module on Inner or Out.
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public synchronized void powerOn(
                LfTransceiverModel lfTransceiverModel) {
            // A null model is rejected before any pin is touched or any earlier model is powered
            // off.
            if (null == lfTransceiverModel) {
                throw new IllegalArgumentException();
            }
            // Powering a second model first undoes the first through powerOff. If that powerOff
            // throws, the new model is not powered and currentModel keeps the old value.
            if (null != currentModel) {
                powerOff();
            }
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "lfHandle:powerOn");
            }
            // Model and build mode pairs: A with BuildOut gives Out plus xt_uhf_en, and A with
            // BuildIn gives Inner plus xt_rfid_5v_en. B, B2 and C support only BuildIn (Inner plus
            // xt_lf_en). D supports only BuildOut (Out plus xt_uhf_en). currentModel is set only
            // on a pair that succeeds.
            switch (lfTransceiverModel) {
                case TransceiverModelA:
                    switch (
                            DeviceController
                                    .getInstance()
                                    .getIotHandle()
                                    .getLfHandle()
                                    .getBuildModeConfig()
                                    .getBuildMode()) {
                        case BuildOut:
                            TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
                            GpioPin.xt_uhf_en.setEnabled(true);
                            currentModel = lfTransceiverModel;
                            return;
                        case DefaultAsBuildIn:
                            TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Inner);
                            GpioPin.xt_rfid_5v_en.setEnabled(true);
                            currentModel = lfTransceiverModel;
                            return;
                        default:
                            throw new IllegalStateException();
                    }
                case TransceiverModelB:
                case TransceiverModelB2:
                case TransceiverModelC:
                    switch (
                            DeviceController
                                    .getInstance()
                                    .getIotHandle()
                                    .getLfHandle()
                                    .getBuildModeConfig()
                                    .getBuildMode()) {
                        // B, B2 and C under BuildOut are rejected. finish() is called on the
                        // controller before IllegalArgumentException propagates, and no pin has
                        // been changed by this call.
                        case BuildOut:
                            DeviceController.getInstance().finish();
                            throw new IllegalArgumentException();
                        case DefaultAsBuildIn:
                            TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Inner);
                            GpioPin.xt_lf_en.setEnabled(true);
                            currentModel = lfTransceiverModel;
                            return;
                        default:
                            throw new IllegalStateException();
                    }
                case TransceiverModelD:
                    switch (
                            DeviceController
                                    .getInstance()
                                    .getIotHandle()
                                    .getLfHandle()
                                    .getBuildModeConfig()
                                    .getBuildMode()) {
                        case BuildOut:
                            TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
                            GpioPin.xt_uhf_en.setEnabled(true);
                            currentModel = lfTransceiverModel;
                            return;
                        case DefaultAsBuildIn:
                            // D under the built-in mode is rejected the same way: finish() first,
                            // then IllegalArgumentException.
                            DeviceController.getInstance().finish();
                            throw new IllegalArgumentException();
                        default:
                            throw new IllegalStateException();
                    }
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public synchronized void powerOff() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "lfHandle:powerOff");
            }
            // Does nothing when no model is on. Otherwise the branch is chosen from currentModel
            // and the build mode read now, not the one used at power-on. Each succeeding branch
            // returns ttyHSL1 to Top and lowers the enable pin that powerOn raised for that pair.
            if (currentModel != null) {
                switch (currentModel) {
                    case TransceiverModelA:
                        switch (
                                DeviceController
                                        .getInstance()
                                        .getIotHandle()
                                        .getLfHandle()
                                        .getBuildModeConfig()
                                        .getBuildMode()) {
                            case BuildOut:
                                TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                                GpioPin.xt_uhf_en.setEnabled(false);
                                break;
                            case DefaultAsBuildIn:
                                TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                                GpioPin.xt_rfid_5v_en.setEnabled(false);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    case TransceiverModelB:
                    case TransceiverModelB2:
                    case TransceiverModelC:
                        switch (
                                DeviceController
                                        .getInstance()
                                        .getIotHandle()
                                        .getLfHandle()
                                        .getBuildModeConfig()
                                        .getBuildMode()) {
                            // Same rejected pair as in powerOn. Because the throw leaves
                            // currentModel set, later powerOn calls keep retrying this powerOff
                            // path until the build mode allows it.
                            case BuildOut:
                                DeviceController.getInstance().finish();
                                throw new IllegalArgumentException();
                            case DefaultAsBuildIn:
                                TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                                GpioPin.xt_lf_en.setEnabled(false);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    case TransceiverModelD:
                        switch (
                                DeviceController
                                        .getInstance()
                                        .getIotHandle()
                                        .getLfHandle()
                                        .getBuildModeConfig()
                                        .getBuildMode()) {
                            case BuildOut:
                                TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                                GpioPin.xt_uhf_en.setEnabled(false);
                                break;
                            case DefaultAsBuildIn:
                                DeviceController.getInstance().finish();
                                throw new IllegalArgumentException();
                            default:
                                throw new IllegalStateException();
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                }
                // Cleared only after a branch completes without throwing, so a null currentModel
                // means no LF pins are left raised by this handle.
                currentModel = null;
            }
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "lfHandle:obtainOrCollision");
            }
            // Claims PowerFunction.Lf, whose row in the conflict matrix is compatible only with
            // the two model-specific barcode constants. Any other function held elsewhere is
            // returned and blocks the claim.
            PowerFunction uhfFunctionStatement = PowerFunction.fromFunction(FunctionType.Lf);
            Set<FunctionType> ret = uhfFunctionStatement.obtain();

            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "lfHandle:obtainOrCollision:" + ret);
            }
            return ret;
        }

        @Override
        public synchronized void release() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "lfHandle:relinquish");
            }
            // Unlocks only when held here, so a release without a matching obtain does nothing.
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.Lf);
            if (uhfFunctionStatement.isHeldHere()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            // Reports the claim lock only. It says nothing about whether powerOn ran.
            return PowerFunction.fromFunction(FunctionType.Lf).isHeldHere();
        }

        @Override
        public LfBuildModeConfig getBuildModeConfig() {
            return buildModeConfig;
        }

    };

    /**
     * Far-IR handle. Power is switched per build mode by direct pin writes under functionLock.
     * Claiming goes through PowerFunction.FarIr, whose Inner pin pattern this handle does not
     * apply.
     */
    private final FarIrHandle farIrHandle = new FarIrHandle() {

        // Writes the static farIrModes slot that both power methods switch on.
        private final FarIrBuildModeConfig buildModeConfig = new FarIrBuildModeConfig() {

            @Override
            public FarIrBuildMode getBuildMode() {
                return ModeTables.farIrModes.get();
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode)
                    throws IOException {
                ModeTables.farIrModes.set(farIrBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.farIrModes.isConfigured();
            }
        };

        @Override
        public Attribution getAttribution() {
            // Builds a new Attribution on each call for ttyHSL1 at 1200 baud with 8 data bits,
            // Parity.Event and one stop bit. The printer uses the same device at 9600 baud.
            return Attribution.newInstanceOf(TtyPort.ttyHSL1.getPath(), 1200, 386,
                                             CSize.CSize8, Parity.Event, StopBits.StopBits1);
        }

        @Override
        public synchronized void powerOn() {
            // Holds functionLock while writing, so these pin writes do not interleave with
            // PowerFunction conflict checks or pattern writes that also take it. It does not check
            // that FarIr was obtained.
            functionLock.lock();
            try {
                switch (DeviceController
                        .getInstance()
                        .getIotHandle()
                        .getFarIrHandle()
                        .getBuildModeConfig()
                        .getBuildMode()
                ) {
                    // Built-in: route to Inner (both select pins high) and raise xt_lf_en, the
                    // same enable pin the fingerprint handle and LF models B, B2 and C use.
                    case DefaultAsBuildIn:
                        TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Inner);
                        GpioPin.xt_lf_en.setEnabled(true);
                        break;
                    // Jacket: route to Out and raise three pins. No delays are used here, unlike
                    // the RS485 sequence on the same pins.
                    case JacketAsFarIrWithRs485:
                        TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
                        GpioPin.xt_uhf_en.setEnabled(true);
                        GpioPin.xt_reserved_rfid_io1.setEnabled(true);
                        GpioPin.xt_reserved_io_3v3_en.setEnabled(true);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                functionLock.unlock();
            }
        }

        @Override
        public synchronized void powerOff() {
            // Mirrors powerOn for the mode read now. Both branches return ttyHSL1 to Top and lower
            // what powerOn raised, and an unexpected mode throws after the lock is released in
            // finally.
            functionLock.lock();
            try {
                switch (DeviceController
                        .getInstance()
                        .getIotHandle()
                        .getFarIrHandle()
                        .getBuildModeConfig()
                        .getBuildMode()
                ) {
                    case DefaultAsBuildIn:
                        TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                        GpioPin.xt_lf_en.setEnabled(false);
                        break;
                    case JacketAsFarIrWithRs485:
                        TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                        GpioPin.xt_uhf_en.setEnabled(false);
                        GpioPin.xt_reserved_rfid_io1.setEnabled(false);
                        GpioPin.xt_reserved_io_3v3_en.setEnabled(false);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                functionLock.unlock();
            }
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            // Empty set means held here. Otherwise the result lists the blocking FunctionTypes and
            // nothing is locked.
            return PowerFunction.FarIr.obtain();
        }

        @Override
        public synchronized void release() {

            // Unlocks only when held here, so repeated release calls are harmless no-ops.
            if (PowerFunction.FarIr.isHeldHere()) {
                PowerFunction.FarIr.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            return PowerFunction.FarIr.isHeldHere();
        }

        @Override
        public FarIrBuildModeConfig getBuildModeConfig() {
            return buildModeConfig;
        }


    };

    /**
     * Fingerprint handle. Power is a single pin with no port routing, and claiming goes through
     * the FingerPrint PowerFunction.
     */
    private final FingerPrintHandle fingerPrintHandle = new FingerPrintHandle() {

        @Override
        public Attribution getAttribution() {
            // Returns null, so callers receive no serial attribution from this handle and must
            // handle the null themselves.
            return null;
        }

        @Override
        public synchronized void powerOn() {
            // Only xt_lf_en is raised. The FingerPrint pattern (xt_uart_a high, xt_uart_b low, the
            // Bottom place) is not applied, so the port keeps whatever place was set last.
            GpioPin.xt_lf_en.setEnabled(true);
        }

        @Override
        public synchronized void powerOff() {
            GpioPin.xt_lf_en.setEnabled(false);
        }

        @Override
        public synchronized Set<FunctionType> obtain() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "fingerPrintHandle:obtainOrCollision");
            }
            // Resolves to the FingerPrint constant, compatible only with the two model-specific
            // barcode constants in the conflict matrix.
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.FingerPrint);
            return uhfFunctionStatement.obtain();
        }

        @Override
        public synchronized void release() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "fingerPrintHandle:relinquish");
            }
            PowerFunction uhfFunctionStatement = PowerFunction
                    .fromFunction(FunctionType.FingerPrint);
            // Unlocks only when held here.
            if (uhfFunctionStatement.isHeldHere()) {
                uhfFunctionStatement.release();
            }
        }

        @Override
        public synchronized boolean isObtainedHere() {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.debug(TAG2, "fingerPrintHandle:isObtainedHere");
            }
            return PowerFunction.fromFunction(FunctionType.FingerPrint)
                    .isHeldHere();
        }

    };

    /**
     * Printer handle. It has no synchronized methods and no functionLock use, and it claims
     * through PowerFunction.Printer.
     */
    private final PrinterHandle printerHandle = new PrinterHandle() {

        @Override
        public Attribution getAttribution() {
            // Same device as far-IR but at 9600 baud with Parity.Non. A new Attribution is built
            // on each call.
            return Attribution.newInstanceOf(TtyPort.ttyHSL1.getPath(), 9600, 386,
                                             CSize.CSize8, Parity.Non, StopBits.StopBits1);
        }

        @Override
        public void powerOn() {
            // Raises xt_dc_in_en first and then routes ttyHSL1 to Bottom, writing xt_uart_a high
            // and xt_uart_b low.
            GpioPin.xt_dc_in_en.setEnabled(true);
            TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Bottom);
        }

        @Override
        public void powerOff() {
            // Only xt_dc_in_en is lowered. The port stays at Bottom until another handle applies a
            // place.
            GpioPin.xt_dc_in_en.setEnabled(false);
        }

        @Override
        public Set<FunctionType> obtain() {
            // Example: if another holder has Barcode locked, Barcode's all-false row makes it
            // incompatible, so this returns {Barcode} and takes no lock.
            return PowerFunction.Printer.obtain();
        }

        @Override
        public void release() {
            if (PowerFunction.Printer.isHeldHere()) {
                PowerFunction.Printer.release();
            }
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Printer.isHeldHere();
        }
    };

    /**
     * RS485 handle. Power works only in JacketAsFarIrWithRs485 mode and uses timed pin sequences.
     * The Rs485 PowerFunction leaves every pin untouched and serves only as a claim lock.
     */
    private Rs485Handle rs485Handle = new Rs485Handle() {

        // Writes the static rs485Modes slot. Leaving it at DefaultAsNon makes both power methods
        // throw.
        private final Rs485Config buildModeConfig = new Rs485Config() {

            @Override
            public Rs485Mode getBuildMode() {
                return ModeTables.rs485Modes.get();
            }

            @Override
            public void setBuildMode(Rs485Mode rs485BuildMode) throws IOException {
                ModeTables.rs485Modes.set(rs485BuildMode);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.rs485Modes.isConfigured();
            }
        };

        @Override
        public void release() {
            // Unlocks only when held here.
            if (PowerFunction.Rs485.isHeldHere()) {
                PowerFunction.Rs485.release();
            }
        }

        @Override
        public Set<FunctionType> obtain() {
            // The Rs485 row in the conflict matrix is compatible only with the two model-specific
            // barcode constants.
            return PowerFunction.Rs485.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Rs485.isHeldHere();
        }

        @Override
        public String getPath() {
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public void powerOn() {
            // Reads the mode through DeviceController at call time. Nothing checks that Rs485 was
            // obtained.
            switch (DeviceController
                    .getInstance()
                    .getIotHandle()
                    .getRs485Handle()
                    .getBuildModeConfig()
                    .getBuildMode()
            ) {
                case DefaultAsNon:
                    throw new IllegalStateException();
                case JacketAsFarIrWithRs485:
                    // Fixed order with pauses: route to Out, set rfid_io1 low and rfid_io2 high,
                    // raise io_3v3, wait 100 ms, raise uhf_en, wait 100 ms, drop rfid_io2, wait 10
                    // ms. SystemClock.sleep blocks the caller for at least 210 ms in total.
                    TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
                    GpioPin.xt_reserved_rfid_io1.setEnabled(false);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(true);
                    GpioPin.xt_reserved_io_3v3_en.setEnabled(true);
                    SystemClock.sleep(100L);
                    GpioPin.xt_uhf_en.setEnabled(true);
                    SystemClock.sleep(100L);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(false);
                    SystemClock.sleep(10L);
                    return;
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public void powerOff() {
            // Mode is read now. If it is no longer the jacket mode, this throws without touching
            // the pins.
            switch (DeviceController
                    .getInstance()
                    .getIotHandle()
                    .getRs485Handle()
                    .getBuildModeConfig()
                    .getBuildMode()
            ) {
                case DefaultAsNon:
                    throw new IllegalStateException();
                case JacketAsFarIrWithRs485:
                    // Reverse sequence: back to Top, raise rfid_io2, wait 20 ms, drop uhf_en, wait
                    // 100 ms, drop io_3v3, wait 10 ms, then drop both rfid pins. The caller is
                    // blocked for at least 130 ms.
                    TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(true);
                    SystemClock.sleep(20L);
                    GpioPin.xt_uhf_en.setEnabled(false);
                    SystemClock.sleep(100L);
                    GpioPin.xt_reserved_io_3v3_en.setEnabled(false);
                    SystemClock.sleep(10L);
                    GpioPin.xt_reserved_rfid_io1.setEnabled(false);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(false);
                    return;
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public Rs485Config getBuildModeConfig() {
            return buildModeConfig;
        }
    };

    /**
     * Thermometer handle. It shares the jacket pins with RS485 and far-IR and claims through
     * PowerFunction.InfraredThermometer, which writes no pins.
     */
    private InfraredThermometerHandle infraredThermometerHandle = new InfraredThermometerHandle() {

        // Writes the static infraredThermometerModes slot, which offers a single mode.
        private final InfraredThermometerConfig buildModeConfig = new InfraredThermometerConfig() {

            @Override
            public InfraredThermometerMode getBuildMode() {
                return ModeTables.infraredThermometerModes.get();
            }

            @Override
            public void setBuildMode(InfraredThermometerMode infraredThermometerBuildMode)
                    throws IOException {
                ModeTables.infraredThermometerModes.set(infraredThermometerBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return ModeTables.infraredThermometerModes.isConfigured();
            }
        };

        @Override
        public void release() {
            // Unlocks only when held here.
            if (PowerFunction.InfraredThermometer.isHeldHere()) {
                PowerFunction.InfraredThermometer.release();
            }
        }

        @Override
        public Set<FunctionType> obtain() {
            // Compatible only with the two model-specific barcode constants, so this is refused
            // while, for example, Rs485 is held elsewhere.
            return PowerFunction.InfraredThermometer.obtain();
        }

        @Override
        public boolean isObtainedHere() {
            return PowerFunction.InfraredThermometer.isHeldHere();
        }

        @Override
        public String getPath() {
            return TtyPort.ttyHSL1.getPath();
        }

        @Override
        public void powerOn() {
            // Same pins as the RS485 jacket sequence, but uhf_en is raised together with io_3v3
            // and there is a single 100 ms pause before rfid_io2 drops. The caller is blocked for
            // at least 100 ms.
            switch (DeviceController
                    .getInstance()
                    .getIotHandle()
                    .getInfraredThermometerHandle()
                    .getBuildModeConfig()
                    .getBuildMode()
            ) {
                case DefaultAsJacketAsInfraredThermometerInRs485Place:
                    TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Out);
                    GpioPin.xt_reserved_rfid_io1.setEnabled(false);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(true);
                    GpioPin.xt_reserved_io_3v3_en.setEnabled(true);
                    GpioPin.xt_uhf_en.setEnabled(true);
                    SystemClock.sleep(100L);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(false);
                    return;
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public void powerOff() {
            // Back to Top with no pauses. rfid_io2 is raised, the supplies are dropped, and then
            // both rfid pins end low.
            switch (DeviceController
                    .getInstance()
                    .getIotHandle()
                    .getInfraredThermometerHandle()
                    .getBuildModeConfig()
                    .getBuildMode()
            ) {
                case DefaultAsJacketAsInfraredThermometerInRs485Place:
                    TtyPort.ttyHSL1.applyPlace(TtyPort.PortPlace.Top);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(true);
                    GpioPin.xt_uhf_en.setEnabled(false);
                    GpioPin.xt_reserved_io_3v3_en.setEnabled(false);
                    GpioPin.xt_reserved_rfid_io1.setEnabled(false);
                    GpioPin.xt_reserved_rfid_io2.setEnabled(false);
                    return;
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public InfraredThermometerConfig getBuildModeConfig() {
            return buildModeConfig;
        }
    };

    /**
     * The one serial device every handle shares. Which peripheral it reaches is chosen by the two
     * select pins that applyPlace writes.
     */
    static private enum TtyPort {
        ttyHSL1("/dev/ttyHSL1");

        /**
         * Place encodings as (xt_uart_a, xt_uart_b): Top (0,0), Bottom (1,0), Out (0,1), Inner
         * (1,1). The PowerFunction patterns express the same places through their uartA and uartB
         * columns.
         */
        static public enum PortPlace {
            Top(0, 0),
            Bottom(1, 0),
            Out(0, 1),
            Inner(1, 1);
            private final int firstPin;
            private final int secondPin;

            private PortPlace(int firstPinHigh,
                              int secondPinHigh) {

                // Each pin value must be 0 or 1. Any other value makes the enum fail to initialise
                // with IllegalArgumentException.
                if (firstPinHigh != 0 && firstPinHigh != 1)
                    throw new IllegalArgumentException();
                if (secondPinHigh != 0 && secondPinHigh != 1)
                    throw new IllegalArgumentException();

                this.firstPin = firstPinHigh;
                this.secondPin = secondPinHigh;
            }

            public boolean isFirstPinHigh() {
                return firstPin == 1;
            }

            public boolean isSecondPinHigh() {
                return secondPin == 1;
            }
        }

        private final String path;

        public final String getPath() {
            return path;
        }

        private TtyPort(String path) {
            this.path = path;
        }

        /**
         * Null throws IllegalArgumentException before any pin is written. Otherwise xt_uart_a is
         * written before xt_uart_b, so between the writes the pins hold a mixed encoding: moving
         * from Inner (1,1) to Top (0,0) passes through (0,1), the Out encoding.
         */
        public void applyPlace(PortPlace place) {
            if (null == place)
                throw new IllegalArgumentException();
            GpioPin.xt_uart_a.setEnabled(place.isFirstPinHigh());
            GpioPin.xt_uart_b.setEnabled(place.isSecondPinHigh());
        }
    }

    ;

    /**
     * GPIO 开关
     */
    static private enum GpioPin implements SysfsSwitch {
        /**
         * Each constant wraps one sysfs switch file, built by PowerFileSwitch.create from a
         * directory and a file name. The file name does not always match the constant name, so use
         * getPath to see the actual target.
         */
        @Deprecated
        xt_gps_3v3_en("/sys/devices/soc.0/xt_dev.68/", "xt_gps_3v3_en"),
        xt_dc_in_en("/sys/devices/soc.0/xt_dev.68/", "xt_dc_in_en"),
        xt_lf_en("/sys/devices/soc.0/xt_dev.68/", "xt_lf_en"),
        xt_rfid_5v_en("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_5v_en"),
        xt_uhf_en("/sys/devices/soc.0/xt_dev.68/", "xt_uhf_en"),
        /**
         * Writes the file named xt_io_3v3_en, not one named after this constant. The three
         * xt_reserved_* constants below differ from their file names in the same way.
         */
        xt_reserved_io_3v3_en("/sys/devices/soc.0/xt_dev.68/", "xt_io_3v3_en"),
        xt_reserved_print_io("/sys/devices/soc.0/xt_dev.68/", "xt_print_io"),
        xt_reserved_rfid_io1("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_io1"),
        xt_reserved_rfid_io2("/sys/devices/soc.0/xt_dev.68/", "xt_rfid_io2"),
        xt_scan_en("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en"),
        xt_uart1_start("/sys/devices/soc.0/xt_dev.68/", "xt_uart1_start"),
        xt_uart_a("/sys/devices/soc.0/xt_dev.68/", "xt_uart_a"),
        xt_uart_b("/sys/devices/soc.0/xt_dev.68/", "xt_uart_b");

        private static final String BASE_PATH = "/sys/devices/soc.0/xt_dev.68/";

        private final PowerFileSwitch sysfsPin;

        /**
         * The switch object is created once when the enum loads and reused for every write to that
         * pin.
         */
        private GpioPin(String path, String shortName) {
            this.sysfsPin = PowerFileSwitch.create(path, shortName);
        }

        @Override
        public synchronized String getPath() {
            return sysfsPin.getFullPath();
        }

        /**
         * Synchronized on the constant, so writes to the same pin from several threads do not
         * overlap. Writes to different pins are not ordered against each other.
         */
        @Override
        public synchronized void setEnabled(boolean enable) {
            sysfsPin.setEnabled(enable);
        }

        /**
         * Pin state cannot be read back. Code here tracks what it switched, for example
         * currentModel in the LF handle, instead of querying pins.
         */
        @Override
        public Boolean isEnabled() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * 功能类：
     * <p/>
     * A.用于互斥且依〖矩阵〗配置（implement矩阵、conflict矩阵）各功能间不能调用相冲突功能的逻辑；
     * <p/>
     * B.功能夹持者辨别，以便释放夹持中的状态；
     * <p/>
     * C.辅助控制依赖于电源操作的功能，它与各功能设备行程对称关系。
     * <p/>
     * 夹持字面含义：
     * <p/>
     * 夹和持是两个动作有些许不同，“夹”为简单的将一标识标记于某个设备；
     * “持”有守护，不会轻易从某个设备接手之含义。
     *
     */
    static private enum PowerFunction {

        /**
         * 功能：扫码应用(default)
         */
        Barcode(
                FunctionType.Barcode,
                ActivationMode.l,          // scanEn
                ActivationMode.x,          //dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          //lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.o,          // uartA
                ActivationMode.o,          // uartB
                "Barcode"
        ),

        /**
         * 功能：扫码应用(for se4710)
         */
        BarcodeOfSe4710(
                FunctionType.Barcode,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.x,          // uartA
                ActivationMode.x,          // uartB
                "BarcodeOfZebraSe4710"
        ),

        /**
         * 功能：扫码应用(for HoneywellN6603)
         */
        BarcodeOfHoneywellN6603(
                FunctionType.Barcode,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.x,          // uartA
                ActivationMode.x,          // uartB
                "BarcodeOfHoneywellN6603"
        ),

        /**
         * 功能：指纹应用
         */
        FingerPrint(
                FunctionType.FingerPrint,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.l,          // uartA
                ActivationMode.o,          // uartB
                "FingerPrint"
        ),

        /**
         * 功能：打印
         */
        Printer(FunctionType.Printer,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.l,          // uartA
                ActivationMode.o,          // uartB
                "Printer"
        ),

        /**
         * 功能：各类外置模块(buildOut)
         */
        UhfOuter(FunctionType.Uhf,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.l,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.o,          // uartA
                ActivationMode.l,          // uartB
                "UhfOuter"
        ),

        /**
         * 功能：各类内置模块(buildIn)
         * 由上而下的条目为：UHF/Lf/FarIr模块(buildIn)
         */
        UhfInner(
                FunctionType.Uhf,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.l,          // uartA
                ActivationMode.l,          // uartB
                "UhfInner"
        ),

        /**
         * Raises both select pins on powerOn, the Inner encoding (1,1). The LF handle writes its
         * pins directly and never applies this pattern, so here the constant acts as the claim
         * lock.
         */
        Lf(
                FunctionType.Lf,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.l,          // uartA
                ActivationMode.l,          // uartB
                "Lf"
        ),

        /**
         * Same Inner pattern as Lf. The far-IR handle switches pins itself per build mode, so this
         * constant is used for obtain, release and isHeldHere.
         */
        FarIr(
                FunctionType.FarIr,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.l,          // uartA
                ActivationMode.l,          // uartB
                "FarIr"
        ),

        /**
         * Every pin is x, so powerOn and powerOff of this constant check the claim and then write
         * nothing. It exists for conflict checking.
         */
        Rs485(
                FunctionType.Rs485,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.x,          // uartA
                ActivationMode.x,          // uartB
                "Rs485"
        ),


        /**
         * All x as well. Only its claim lock and its ConflictTable row have any effect.
         */
        InfraredThermometer(
                FunctionType.InfraredThermometer,
                ActivationMode.x,          // scanEn
                ActivationMode.x,          // dcInEn
                ActivationMode.x,          // uhfEn
                ActivationMode.x,          // lf
                ActivationMode.x,          // rfid5V
                ActivationMode.x,          // io3v3
                ActivationMode.x,          // printer
                ActivationMode.x,          // rfid1
                ActivationMode.x,          // rfid2
                ActivationMode.x,          // uartA
                ActivationMode.x,          // uartB
                "InfraredThermometer"
        );

        /**
         * Several constants share one FunctionType: UhfOuter and UhfInner are Uhf, and the three
         * barcode constants are Barcode. Results that convert to FunctionType can therefore merge
         * them.
         */
        private final FunctionType powerType;
        /**
         * Covers eleven pins. xt_gps_3v3_en and xt_uart1_start are absent, so the pattern writes
         * in powerOn and powerOff never touch them.
         */
        private final Map<GpioPin, ActivationMode> pinStates;
        /**
         * Named claim lock for this function. isHeldHere, isLocked, obtain and release all read or
         * change it.
         */
        private final ProcessLock functionLockEntry;

        private PowerFunction(FunctionType powerType,
                              ActivationMode scanEn,
                              ActivationMode DcInEn,

                              ActivationMode UhfEn,
                              ActivationMode lf,
                              ActivationMode rfid5v,
                              ActivationMode io3v3En,

                              ActivationMode printer,
                              ActivationMode rfid1,

                              ActivationMode rfid2,
                              ActivationMode uartA,

                              ActivationMode uartB,
                              String identifierId) {
            this.powerType = powerType;
            // The pattern is stored in a HashMap, so powerOn and powerOff write pins in hash
            // order, not in the argument order listed here.
            Map<GpioPin, ActivationMode> pinsStates = new HashMap<GpioPin, ActivationMode>();
            pinsStates.put(GpioPin.xt_scan_en, scanEn);
            pinsStates.put(GpioPin.xt_dc_in_en, DcInEn);

            pinsStates.put(GpioPin.xt_uhf_en, UhfEn);
            pinsStates.put(GpioPin.xt_lf_en, lf);
            pinsStates.put(GpioPin.xt_rfid_5v_en, rfid5v);

            pinsStates.put(GpioPin.xt_reserved_io_3v3_en, io3v3En);
            pinsStates.put(GpioPin.xt_reserved_print_io, printer);

            pinsStates.put(GpioPin.xt_reserved_rfid_io1, rfid1);
            pinsStates.put(GpioPin.xt_reserved_rfid_io2, rfid2);
            pinsStates.put(GpioPin.xt_uart_a, uartA);

            pinsStates.put(GpioPin.xt_uart_b, uartB);

            // Frozen after construction, so a pattern cannot change at run time.
            this.pinStates = Collections.unmodifiableMap(pinsStates);

            // Example: the Lf constant gets the lock name "FunctionPowerStatementFlag.Lf". Two
            // constants therefore share a lock only if they pass the same identifier.
            this.functionLockEntry = ProcessLock.createSocketLock(
                    "FunctionPowerStatementFlag"
                            + "."
                            + identifierId);
        }

        /**
         * 注意：建议以同步方式执行
         */
        static public synchronized Set<PowerFunction> conflictsOf(
                FunctionType newFunction) {
            // Resolves the FunctionType through fromFunction, so the Uhf and Barcode results
            // depend on the current mode and model.
            PowerFunction newFunctionPowerStatement = fromFunction(newFunction);
            return conflictsWith(newFunctionPowerStatement);
        }

        /**
         * 检查指定的功能相对于当前已申请的功能来说是否有形成资源冲突
         *
         * @return 检测成功，返回冲突的功能
         */
        static public synchronized Set<PowerFunction> conflictsWith(
                PowerFunction newFunctionPowerStatement) {
            // 因指定功能已被占用，所以不检查当前功能是否互斥，而直接返回
            if (newFunctionPowerStatement.isHeldHere()) {
                // A function already held here is reported as having no conflicts. That is why
                // calling obtain a second time succeeds with an empty set.
                return Collections
                        .unmodifiableSet(new HashSet<SystemControlSt908.PowerFunction>());
            }

            // 用于存放当前冲突的功能集合
            HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();

            // obtain calls this while already holding functionLock, so in that path the lock is
            // entered a second time here.
            try {
                functionLock.lock();

                // 申请期望新功能时的检查：期望新功能的并行矩阵——当前占用功能集合的对位矩阵是否有冲突
                HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<PowerFunction, Boolean>();
                // Copies this function's compatibility row, where true means the two may run
                // together and false means they may not.
                parallellMapForParameterFunctionStatement
                        .putAll(ConflictTable
                                .getConflictTable()
                                .get(newFunctionPowerStatement));

                for (PowerFunction statement : parallellMapForParameterFunctionStatement
                        .keySet()) {
                    // A function conflicts when its entry is false and another holder has it
                    // locked. Example: requesting Printer while another holder has Lf gives
                    // Printer's row Lf=false and Lf.isLocked() true, so Lf is added. A function's
                    // own entry is false too, so a function held elsewhere conflicts with itself.
                    if (parallellMapForParameterFunctionStatement
                            .get(statement) != null
                            && (!parallellMapForParameterFunctionStatement
                            .get(statement))
                            && statement.isLocked()) {

                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.error(TAG2, "发现一个冲突功能："
                                    + statement.powerType);
                        }

                        当前冲突的功能集合.add(statement);
                    }
                }
            } finally {
                functionLock.unlock();
            }
            // Empty when nothing conflicts. The set is read-only for callers.
            return Collections.unmodifiableSet(当前冲突的功能集合);
        }

        /**
         * Each row pairs a function with the functions it may run with, and the static block
         * applies every pairing in both directions. Any pair not listed is a conflict, including a
         * function with itself.
         */
        static private enum ConflictTable {
            /**
             * Barcode lists no partners and no other row lists it. Its row stays all false, so it
             * conflicts with every function held elsewhere, and every function conflicts with it.
             */
            P1(PowerFunction.Barcode),
            /**
             * Far-IR may run only with the two model-specific barcode constants. Rows P3 to P9
             * give each of the other peripherals the same two partners.
             */
            P2(PowerFunction.FarIr, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P3(PowerFunction.FingerPrint, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P4(PowerFunction.Lf, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P5(PowerFunction.Printer, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P6(PowerFunction.UhfInner, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P7(PowerFunction.UhfOuter, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P8(PowerFunction.Rs485, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),
            P9(PowerFunction.InfraredThermometer, PowerFunction.BarcodeOfSe4710, PowerFunction.BarcodeOfHoneywellN6603),

            /**
             * Lists the other side of the pairs in P2 to P9. Because pairings are applied both
             * ways, this row adds no new true entries, but removing a pair from both places is
             * needed to make it a conflict.
             */
            P10(
                    PowerFunction.BarcodeOfSe4710,
                    PowerFunction.FarIr,
                    PowerFunction.FingerPrint,
                    PowerFunction.Lf,
                    PowerFunction.Printer,
                    PowerFunction.UhfInner,
                    PowerFunction.UhfOuter,
                    PowerFunction.Rs485,
                    PowerFunction.InfraredThermometer
            ),

            P11(
                    PowerFunction.BarcodeOfHoneywellN6603,
                    PowerFunction.FarIr,
                    PowerFunction.FingerPrint,
                    PowerFunction.Lf,
                    PowerFunction.Printer,
                    PowerFunction.UhfInner,
                    PowerFunction.UhfOuter,
                    PowerFunction.Rs485,
                    PowerFunction.InfraredThermometer
            );


            /**
             * Returns the same read-only map on every call. Neither the outer map nor any row can
             * be modified.
             */
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getConflictTable() {
                return CONFLICTS;
            }

            /**
             * Fully built by the static block before first use. Each key holds a row covering
             * every PowerFunction.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> CONFLICTS;

            static {
                // Starts every pair as false, diagonal included, so only pairs named in the rows
                // below become compatible.
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                for (PowerFunction f : PowerFunction.values()) {
                    HashMap<PowerFunction, Boolean> map = new HashMap<PowerFunction, Boolean>();
                    for (PowerFunction e : PowerFunction.values()) {
                        map.put(e, false);
                    }
                    冲突配置.put(f, map);
                }

                for (ConflictTable 并行项 : ConflictTable.values()) {
                    PowerFunction 功能配置 = 并行项.function;
                    PowerFunction[] 可并行配置数组 = 并行项.compatibleFunctions;

                    // Sets both directions. Example: P5 marks Printer→BarcodeOfSe4710 and
                    // BarcodeOfSe4710→Printer true, so the matrix stays symmetric even if only one
                    // row names a pair.
                    for (int i = 0; i < 可并行配置数组.length; i++) {
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }
                }

                // Replaces each row with a read-only view after all pairings are applied.
                for (PowerFunction function : PowerFunction.values()) {
                    冲突配置.put(function, Collections.unmodifiableMap(冲突配置.get(function)));
                }

                CONFLICTS = Collections.unmodifiableMap(冲突配置);
            }

            private final PowerFunction function;
            private final PowerFunction[] compatibleFunctions;

            /**
             * The varargs array is kept as passed and read only by the static block.
             */
            private ConflictTable(PowerFunction function, PowerFunction... compatibleFunctions) {

                this.function = function;
                this.compatibleFunctions = compatibleFunctions;
            }

        }

        static public PowerFunction fromFunction(
                FunctionType function) {
            // Maps a requested FunctionType to the constant whose lock and pattern apply now. Uhf
            // and Barcode depend on current settings, and each other type maps to one fixed
            // constant.
            switch (function) {
                case Uhf:
                    // Only DefaultAsBuildOut gives UhfOuter. BuildIn, and any other value, gives
                    // UhfInner.
                    return DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()
                            == UhfBuildMode.DefaultAsBuildOut ? UhfOuter : UhfInner;
                case Barcode:
                    // One scanner model resolves to its dedicated constant, and every other model
                    // resolves to Barcode.
                    switch (DeviceController.getInstance().getBarcodeScannerHandle().getSession().getModel()) {
                        case ZebraSE4710:
                            return BarcodeOfSe4710;
                        default:
                            return Barcode;
                    }
                case Printer:
                    return Printer;
                case FingerPrint:
                    return FingerPrint;

                case Lf:
                    return Lf;

                case FarIr:
                    return FarIr;

                case Rs485:
                    return Rs485;

                case InfraredThermometer:
                    return InfraredThermometer;

                // A FunctionType without a case here throws IllegalArgumentException. This also
                // stops conflictsOf and the handles that resolve through this method.
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * P.S. 该功能用于辅助powerOn/powerOff
         * 注意：建议以同步方式执行
         */
        public Set<FunctionType> obtain() {
            // Holding functionLock through the check and the lock step keeps other callers that
            // take it from claiming a conflicting function in between.
            functionLock.lock();
            try {
                // Already held here: succeed again with an empty set and leave the lock unchanged.
                if (functionLockEntry.isLockedHere()) {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.debug(TAG2, "obtain:", powerType
                                .name(), " is locked here");
                    }
                    return new HashSet<FunctionType>();
                }

                // 检查冲突功能并尝试加锁当前功能
                Set<PowerFunction> conflicts = conflictsWith(this);
                // Non-empty conflicts: the call is refused and the blocking types are returned.
                // This function's lock is not taken.
                if (conflicts.size() > 0) // 冲突成功
                {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction fps : conflicts) {
                        sb.append(" " + fps.name());
                    }
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.debug(TAG2, "obtain:", powerType
                                .name(), " failed with collision :", sb);
                    }

                    // Converted to FunctionType, so two conflicting constants with the same type
                    // appear once.
                    HashSet<FunctionType> retRaw = new HashSet<FunctionType>();
                    for (PowerFunction conflict : conflicts) {
                        retRaw.add(conflict.powerType);
                    }
                    return Collections.unmodifiableSet(retRaw);
                }
                // 无冲突，继续后续操作
                else // 无冲突则加锁
                {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(TAG2, "obtain:", powerType
                                .name(), " is not locked here");
                    }

                    // No conflict: take this function's lock. From here on, isHeldHere is true and
                    // other holders see isLocked as true.
                    this.functionLockEntry.lock();

                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.debug(TAG2, "obtain:" + powerType.name()
                                + " relock success? true");
                    }
                    // An empty set also signals success on this path, matching the already-held
                    // path.
                    return new HashSet<FunctionType>();
                }
            } finally {
                functionLock.unlock();
            }
        }

        /**
         * 辅助外界用于检测当前占用
         *
         * @return true 如果被占用了
         */
        synchronized public boolean isLocked() {
            // True only when the lock is held by another holder, not by this one. conflictsWith
            // uses it so that functions held here never count as conflicts.
            functionLock.lock();
            try {
                return this.functionLockEntry.isLockedByOthers();
            } finally {
                functionLock.unlock();
            }

        }

        /**
         * 辅助外界用于检测占用者身份
         *
         * @return true 如果是本夹持
         */
        synchronized public boolean isHeldHere() {
            // True when this holder has the lock. The handles check it before release and expose
            // it as isObtainedHere.
            functionLock.lock();
            try {
                return this.functionLockEntry.isLockedHere();
            } finally {
                functionLock.unlock();
            }
        }

        /**
         * P.S. 该功能用于辅助powerOn/powerOff
         * 注意：建议以同步方式执行
         */
        synchronized public void release() {
            // Unlocks unconditionally. The handles call it only after isHeldHere returns true.
            functionLock.lock();
            try {
                this.functionLockEntry.unlock();
            } finally {
                functionLock.unlock();
            }
        }

        /**
         * P.S. 该功能与powerOff()功能对称。
         */
        synchronized public void powerOn() {
            functionLock.lock();
            try {

                // Writes no pins unless this function is held here, so obtain must succeed first.
                if (!isHeldHere()) {
                    throw new IllegalStateException(
                            "Obtain the function first please");
                }

                // 给出所有本夹持状态
                for (GpioPin pin : pinStates.keySet()) {
                    ActivationMode state = pinStates.get(pin);
                    // Guards against a pattern built with a null column. Such a pattern throws
                    // here, possibly after some pins have already been written in hash order.
                    if (null == state) {
                        throw new IllegalStateException(
                                "This function has not been implemented");
                    }

                    // l drives the pin high, o drives it low, and x leaves it as it is. Example:
                    // the Printer pattern sets xt_uart_a high and xt_uart_b low, giving Bottom.
                    switch (state) {
                        case l:
                            pin.setEnabled(true);
                            break;
                        case o:
                            pin.setEnabled(false);
                            break;
                        case x:
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            } finally {
                functionLock.unlock();
            }
        }

        /**
         * P.S. 该功能与powerOn()功能对称。
         */
        synchronized public void powerOff() {
            functionLock.lock();
            try {
                // Same claim check as powerOn. Releasing before powerOff makes this throw and
                // leaves the pins as they were.
                if (!isHeldHere()) {
                    throw new IllegalStateException(
                            "Obtain the function first please");
                }

                for (GpioPin pin : pinStates.keySet()) {
                    ActivationMode state = pinStates.get(pin);
                    if (null == state) {
                        throw new IllegalStateException(
                                "This function has not been implemented");
                    }

                    // Only l pins are driven low. Pins that powerOn forced low (o) stay low and x
                    // pins are untouched, so the sequence ends with both select pins low (Top) for
                    // every pattern here.
                    switch (state) {
                        case l:
                            pin.setEnabled(false);
                            break;
                        case o:
                            break;
                        case x:
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }
            } finally {
                functionLock.unlock();
            }
        }
    }

}
