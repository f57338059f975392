/*
 * Drives the peripheral modules of one board (barcode scanner, UHF, LF, far-infrared, fingerprint
 * and HfB readers), which all open the serial device /dev/ttyHSL1, by writing sysfs switches under
 * one device directory. Each handle's powerOn and powerOff set supply pins through XtGpio and then
 * choose a level pair for the xt_uart_a and xt_uart_b pins through TtyPort.setWakeState; every
 * powerOff returns both pins to 0. Separately, obtain, release and isObtainedHere claim a function
 * through PowerFunction, whose per-function ProcessCounter files record the holders and whose
 * collision table decides which holders block a new claim; an empty returned set means the claim
 * succeeded. Build modes and the barcode model live in the Tables config items and are read back
 * through DeviceController's singleton when pins are chosen.
 */
package com.ralvivan;

import com.ralvivan.ModeTable.ConfigItem;
import com.ralvivan.support.util.AssertUtil;
import com.ralvivan.support.util.Interruptible;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * TsingtaoSt917WithoutSerialportExpander
 */
@SuppressWarnings("JavaDoc")
public class SystemCtlMsm8916TsingtaoSt917WithoutSerialportExpander extends SystemCtlMsm8916 {
    private static final String TAG = "SystemCtlMsm8916TsingtaoSt917WithoutSerialportExpander";

    /**
     * Used only through lockOperation and unlockOperation, as the one bracket around every
     * PowerFunction check and update, so all six functions share it; its name is also the prefix
     * of each function's own counter name.
     */
    private static final ProcessCounter powerFlagCounter
            = ProcessCounter.open(ProcessCounter.CounterZone.Data2, "FunctionPowerStatementFlag");

    SystemCtlMsm8916TsingtaoSt917WithoutSerialportExpander() {

    }

    @Override
    public DeviceController.BarcodeConfig getBarcodeScannerHandle() {
        return barcodeConfig;
    }

    /**
     * Barcode handle: powers the scan engine through XT_SCAN_EN, starts and stops scans through
     * XT_UART1_START, and keeps the scanner model in Tables.barcodeModel.
     */
    private DeviceController.BarcodeConfig barcodeConfig = new DeviceController.BarcodeConfig() {

        /**
         * {@inheritDoc}
         */
        @Override
        public String getPath() {
            return TtyPort.ttyHSL1.getPath();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getBaudRate() {
            // The barcode scanner runs at 9600 baud on /dev/ttyHSL1, the device that every other
            // handle here also opens.
            return 9600;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void powerOn() {
            XtGpio.XT_SCAN_EN.setEnabled(true);
            // Barcode power-on selects ttysWk0, the combination every powerOff restores, so both
            // xt_uart_a and xt_uart_b are written 0.
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void powerOff() {
            // XT_SCAN_EN is also raised by farIrHandle.powerOn, so the pin is lowered here only
            // when no process holds FarIr at all; the wake-state pins are left untouched.
            if (!PowerFunction.FarIr.isLockedAnywhere())
                XtGpio.XT_SCAN_EN.setEnabled(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void stopScan() {
            // Scanning is switched apart from power: XT_UART1_START low stops a scan, and
            // startScan writes it high.
            XtGpio.XT_UART1_START.setEnabled(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void startScan() {
            XtGpio.XT_UART1_START.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<DeviceController.FunctionType> obtain() {
            return PowerFunction.Barcode.obtain();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isObtainedHere() {
            return PowerFunction.Barcode.isLockedHere();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void release() {

            // Relinquishing only when this process holds Barcode means a second release, or a
            // release before any obtain, changes nothing.
            if (PowerFunction.Barcode.isLockedHere())
                PowerFunction.Barcode.relinquish();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BarcodeSession getSession() {
            return barcodeSession;
        }

        // Model settings pass straight through to Tables.barcodeModel; setModel can throw the
        // IOException raised by the config item.
        private BarcodeSession barcodeSession = new BarcodeSession() {
            /**
             * {@inheritDoc}
             */
            @Override
            public BarcodeModel getModel() {
                // Tables holds four config items, each made by ModeTable.create from a small
                // integer (null for far-IR), a default and a value array: LF defaults to
                // DefaultAsBuildIn, barcode to TriggedByPin among eight models, UHF to
                // DefaultAsBuildOut, and far-IR to DefaultAsBuildOut with an empty array.
                return Tables.barcodeModel.get();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void setModel(BarcodeModel barcodeModel) throws IOException {
                Tables.barcodeModel.set(barcodeModel);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isConfigured() {
                return Tables.barcodeModel.isConfigured();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void clear() {
                Tables.barcodeModel.clear();
            }

        };

    };


    @Override
    public DeviceController.IotHandle getIotHandle() {
        return iotHandle;
    }

    /**
     * Exposes the UHF, LF, far-IR and fingerprint handles; each is a field initialised once with
     * this controller, so repeated calls return the same object.
     */
    final private DeviceController.IotHandle iotHandle = new DeviceController.IotHandle() {

        /**
         * {@inheritDoc}
         */
        @Override
        public UhfHandle getUhfHandle() {

            return uhfHandle;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public LfHandle getLfHandle() {

            return lfHandle;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public FarIrHandle getFarIrHandle() {

            return farIrHandle;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public FingerPrintHandle getFingerPrintHandle() {

            return fingerPrintHandle;
        }
    };

    /**
     * UHF handle: the path is /dev/ttyHSL1 in either build mode, but powerOn and powerOff pick
     * different supply pins and wake states from the mode in Tables.uhfBuildMode.
     */
    private final DeviceController.IotHandle.UhfHandle uhfHandle = new DeviceController.IotHandle.UhfHandle() {
        /**
         * {@inheritDoc}
         */
        @Override
        public String getPath() {
            String serialportName;

            // The mode is read through DeviceController.getInstance() rather than the local
            // uhfBuildModeConfig field; a null mode would make the enum switch throw
            // NullPointerException before default is reached.
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {

                case DefaultAsBuildOut:
                    serialportName = TtyPort.ttyHSL1.getPath();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:serialportName:DefaultAsBuildOut");
                    break;
                case BuildIn:
                    // Both cases give the same string, since getPath() returns the path field read
                    // directly here.
                    serialportName = TtyPort.ttyHSL1.path;
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:serialportName:BuildIn");
                    break;

                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
            ;

            return serialportName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOn() {
            // DefaultAsBuildOut raises XT_DC_IN_EN and XT_VBAT_OUT_EN, drives XT_GPIO_112 low and
            // selects ttysWk2; BuildIn raises only XT_VCC_3V3_EN and selects ttysWk1. The handle's
            // monitor keeps power calls from threads of one process from interleaving their pin
            // writes.
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildOut:
                    XtGpio.XT_DC_IN_EN.setEnabled(true);
                    XtGpio.XT_VBAT_OUT_EN.setEnabled(true);
                    // XT_GPIO_112 low is the opposite of far-IR power-on, which drives it high
                    // while using the same ttysWk2 wake state.
                    XtGpio.XT_GPIO_112.setEnabled(false);
                    TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk2);
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:powerOn:DefaultAsBuildOut");
                    break;
                case BuildIn:
                    XtGpio.XT_VCC_3V3_EN.setEnabled(true);
                    TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk1);
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:powerOn:BuildIn");
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOff() {
            // Each mode lowers the supplies its powerOn raised and resets the wake state to
            // ttysWk0; XT_VBAT_OUT_EN goes through the per-process counter in XtGpio, so it stays
            // high while another process still holds it.
            switch (DeviceController.getInstance().getIotHandle().getUhfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildOut:
                    XtGpio.XT_DC_IN_EN.setEnabled(false);
                    XtGpio.XT_VBAT_OUT_EN.setEnabled(false);
                    TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:powerOff:DefaultAsBuildOut");
                    break;
                case BuildIn:
                    XtGpio.XT_VCC_3V3_EN.setEnabled(false);

                    TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "uhfHandle:powerOff:BuildIn");
                    break;
                default:
                    throw new IllegalStateException("Unknown uhf build mode ,update sdk please");
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Set<DeviceController.FunctionType> obtain() {
            // An empty set means UHF is now held by this process, or already was; a non-empty set
            // lists the functions held elsewhere that blocked the claim, and nothing was taken.
            Set<DeviceController.FunctionType> sf = PowerFunction.Uhf.obtain();
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "uhfHandle:obtainOrCollision:", sf);

            return sf;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void release() {
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "uhfHandle:relinquish");
            // Only a holder relinquishes; a release without an earlier successful obtain only
            // logs.
            if (PowerFunction.Uhf.isLockedHere()) {
                PowerFunction.Uhf.relinquish();
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(TAG, "uhfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(TAG, "uhfHandle:relinquish:isObtainedHere==false,do nothing");

            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Uhf.isLockedHere();
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "uhfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        @Override
        public UhfBuildModeConfig getBuildModeConfig() {
            return uhfBuildModeConfig;
        }

        // Build-mode accessors delegate to Tables.uhfBuildMode; setBuildMode can throw the
        // IOException raised by that config item.
        private final UhfBuildModeConfig uhfBuildModeConfig = new UhfBuildModeConfig() {
            @Override
            public UhfBuildMode getBuildMode() {
                return Tables.uhfBuildMode.get();
            }

            @Override
            public void setBuildMode(UhfBuildMode uhfConfiguration) throws IOException {
                Tables.uhfBuildMode.set(uhfConfiguration);
            }

            @Override
            public boolean isConfigured() {
                return Tables.uhfBuildMode.isConfigured();
            }
        };

    };

    /**
     * LF handle: unlike UHF, power-on takes a transceiver model, because in BuildOut mode the
     * model chooses between the XT_VBAT_OUT_EN and XT_DC_IN_EN supplies; the mode comes from
     * Tables.lfBuildMode.
     */
    private final DeviceController.IotHandle.LfHandle lfHandle = new DeviceController.IotHandle.LfHandle() {
        /**
         * {@inheritDoc}
         */
        @Override
        public String getPath() {
            String serialportName;
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "当前低频配置为：", DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
            // Either build mode returns /dev/ttyHSL1; a mode outside the two cases raises
            // UnsupportedOperationException.
            switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {

                case DefaultAsBuildIn:
                    serialportName = TtyPort.ttyHSL1.path;
                    break;

                case BuildOut:
                    serialportName = TtyPort.ttyHSL1.path;
                    break;

                default:
                    throw new UnsupportedOperationException();
            }
            ;
            return serialportName;
        }

        // Model last powered on, or null when off; powerOff reads it to know which pins to lower,
        // and it is reset to null only after those pins are written.
        private LfTransceiverModel currentTransceiverModel;

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOn(LfTransceiverModel transceiverModel) {
            // A null model is rejected before any pin or field changes.
            if (transceiverModel == null) {
                throw new IllegalArgumentException();
            }
            // Powering on over a running model first powers the old one off: going from
            // TransceiverModelD to TransceiverModelA in BuildOut lowers XT_DC_IN_EN before raising
            // XT_VBAT_OUT_EN. The nested synchronized call re-enters this handle's monitor.
            if (currentTransceiverModel != null) {
                powerOff();
            }

            // The model is recorded before the mode switch, so if the switch throws, the field
            // still holds the new model and a later powerOff acts on it.
            currentTransceiverModel = transceiverModel;
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "当前低频配置为：", DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
            // DefaultAsBuildIn does not look at the model on power-on and uses XT_LF_EN with
            // ttysWk3, the same pins hfBHandle uses.
            switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {
                case DefaultAsBuildIn:
                    XtGpio.XT_LF_EN.setEnabled(true);
                    TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk3);
                    break;
                case BuildOut:
                    // In BuildOut, models A, B, B2 and C share the XT_VBAT_OUT_EN supply and only
                    // D uses XT_DC_IN_EN; both branches select ttysWk2.
                    switch (transceiverModel) {

                        case TransceiverModelA:
                        case TransceiverModelB:
                        case TransceiverModelB2:
                        case TransceiverModelC:

                            XtGpio.XT_VBAT_OUT_EN.setEnabled(true);
                            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk2);

                            break;
                        case TransceiverModelD:
                            XtGpio.XT_DC_IN_EN.setEnabled(true);
                            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk2);
                            break;
                        default:
                            throw new IllegalStateException("unknown lf model");
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("unknown lf configuration");


            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOff() {
            // With no recorded model, powerOff does nothing, so repeated calls are harmless;
            // otherwise the pins lowered depend on the build mode read now and the model recorded
            // at power-on.
            if (currentTransceiverModel != null) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(TAG, "当前低频配置为：", DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode());
                switch (DeviceController.getInstance().getIotHandle().getLfHandle().getBuildModeConfig().getBuildMode()) {
                    case DefaultAsBuildIn:
                        switch (currentTransceiverModel) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                                XtGpio.XT_LF_EN.setEnabled(false);
                                TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                                break;
                            case TransceiverModelC:
                                TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                                break;
                            case TransceiverModelD:
                                XtGpio.XT_LF_EN.setEnabled(false);
                                TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                                break;
                            default:
                                throw new IllegalStateException("unknown lf model");
                        }
                        break;
                    case BuildOut:

                        switch (currentTransceiverModel) {
                            case TransceiverModelA:
                            case TransceiverModelB:
                            case TransceiverModelB2:
                            case TransceiverModelC:
                                XtGpio.XT_VBAT_OUT_EN.setEnabled(false);
                                TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                                break;
                            case TransceiverModelD:
                                XtGpio.XT_DC_IN_EN.setEnabled(false);
                                TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
                                break;
                            default:
                                throw new IllegalStateException("unknown lf model");
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("unknown lf configuration");


                }

                // Cleared only after the pins are written; if a branch throws, the model stays
                // recorded.
                currentTransceiverModel = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Set<DeviceController.FunctionType> obtain() {
            Set<DeviceController.FunctionType> sf = PowerFunction.Lf.obtain();
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "lfHandle:obtainOrCollision:", sf);
            return sf;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void release() {
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "lfHandle:relinquish");
            if (PowerFunction.Lf.isLockedHere()) {
                PowerFunction.Lf.relinquish();
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(TAG, "lfHandle:relinquish:isObtainedHere==true,relinquish");
            } else {
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(TAG, "lfHandle:relinquish:isObtainedHere==false,do nothing");
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public boolean isObtainedHere() {
            boolean isObtainedHere = PowerFunction.Lf.isLockedHere();
            if (LogUtil.isDebugEnabled())
                LogUtil.info(TAG, "lfHandle:isObtainedHere==", isObtainedHere);
            return isObtainedHere;
        }

        @Override
        public LfBuildModeConfig getBuildModeConfig() {
            return lfBuildModeConfig;
        }

        private final LfBuildModeConfig lfBuildModeConfig = new LfBuildModeConfig() {
            @Override
            public LfBuildMode getBuildMode() {
                return Tables.lfBuildMode.get();
            }

            @Override
            public void setBuildMode(LfBuildMode lfBuildMode) throws IOException {
                Tables.lfBuildMode.set(lfBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return Tables.lfBuildMode.isConfigured();
            }
        };
    };

    /**
     * Far-IR handle: raises three pins and selects ttysWk2; its serial settings are 1200 baud, 8
     * data bits, the parity constant Event and one stop bit.
     */
    private final DeviceController.IotHandle.FarIrHandle farIrHandle = new DeviceController.IotHandle.FarIrHandle() {
        /**
         * {@inheritDoc}
         */
        @Override
        public SerialPort.Attribution getAttribution() {
            // A new Attribution is built on every call, whereas hfBHandle builds one when its
            // field is initialised and returns it each time.
            return SerialPort.Attribution.newInstanceOf(
                    TtyPort.ttyHSL1.path,
                    1200, 386,
                    SerialPortImpl.TermiosHelper.CSize.CSize8,
                    SerialPortImpl.TermiosHelper.Parity.Event,
                    SerialPortImpl.TermiosHelper.StopBits.StopBits1
            );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOn() {
            // XT_SCAN_EN is shared with the barcode scanner, whose powerOff leaves it high while
            // FarIr is held anywhere.
            XtGpio.XT_SCAN_EN.setEnabled(true);

            XtGpio.XT_VBAT_OUT_EN.setEnabled(true);

            XtGpio.XT_GPIO_112.setEnabled(true);
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk2);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOff() {

            // Lowers the three pins powerOn raised; XT_VBAT_OUT_EN is the only one of them that
            // goes through XtGpio's per-process counter, the others are written directly.
            XtGpio.XT_SCAN_EN.setEnabled(false);
            XtGpio.XT_VBAT_OUT_EN.setEnabled(false);
            XtGpio.XT_GPIO_112.setEnabled(false);

            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Set<DeviceController.FunctionType> obtain() {

            return PowerFunction.FarIr.obtain();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void release() {

            // As with the other handles, only a holder relinquishes, so release is harmless when
            // FarIr was never obtained here.
            if (PowerFunction.FarIr.isLockedHere())
                PowerFunction.FarIr.relinquish();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public boolean isObtainedHere() {
            return PowerFunction.FarIr.isLockedHere();
        }

        @Override
        public FarIrBuildModeConfig getBuildModeConfig() {
            return farIrBuildModeConfig;
        }

        private final FarIrBuildModeConfig farIrBuildModeConfig = new FarIrBuildModeConfig() {
            @Override
            public FarIrBuildMode getBuildMode() {
                return Tables.farIrBuildMode.get();
            }

            @Override
            public void setBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
                Tables.farIrBuildMode.set(farIrBuildMode);
            }

            @Override
            public boolean isConfigured() {
                return Tables.farIrBuildMode.isConfigured();
            }
        };
    };

    /**
     * Fingerprint handle: the same XT_VCC_3V3_EN supply and ttysWk1 wake state as UHF in BuildIn
     * mode, with the port at 115200 baud.
     */
    private final DeviceController.IotHandle.FingerPrintHandle fingerPrintHandle = new DeviceController.IotHandle.FingerPrintHandle() {
        /**
         * {@inheritDoc}
         */
        @Override
        public SerialPort.Attribution getAttribution() {
            return SerialPort.Attribution.newInstanceOf(TtyPort.ttyHSL1.path, 115200, 386);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOn() {
            XtGpio.XT_VCC_3V3_EN.setEnabled(true);
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOff() {
            XtGpio.XT_VCC_3V3_EN.setEnabled(false);
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Set<DeviceController.FunctionType> obtain() {
            return PowerFunction.FingerPrint.obtain();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void release() {
            if (PowerFunction.FingerPrint.isLockedHere())
                PowerFunction.FingerPrint.relinquish();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public boolean isObtainedHere() {
            return PowerFunction.FingerPrint.isLockedHere();
        }
    };
    /**
     * HfB handle: XT_LF_EN with ttysWk3, as for LF in DefaultAsBuildIn, claimed through
     * PowerFunction.HfB, with one Attribution kept for all calls.
     */
    private final DeviceController.IotHandle.HfBHandle hfBHandle = new DeviceController.IotHandle.HfBHandle() {
        private final SerialPort.Attribution attribution =
                SerialPort.Attribution.newInstanceOf(TtyPort.ttyHSL1.path, 115200, 386);

        /**
         * {@inheritDoc}
         */
        @Override
        public SerialPort.Attribution getAttribution() {
            return attribution;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOn() {
            XtGpio.XT_LF_EN.setEnabled(true);
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk3);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void powerOff() {

            XtGpio.XT_LF_EN.setEnabled(false);
            TtyPort.ttyHSL1.setWakeState(TtyPort.WakeState.ttysWk0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Set<DeviceController.FunctionType> obtain() {
            return PowerFunction.HfB.obtain();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public void release() {

            if (PowerFunction.HfB.isLockedHere())
                PowerFunction.HfB.relinquish();

        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public boolean isObtainedHere() {
            return PowerFunction.HfB.isLockedHere();
        }
    };

    /**
     * Reports which functions would block powerType without claiming anything:
     * PowerFunction.collidingWith gives the blocking constants, and each is mapped back to its
     * FunctionType. The set is empty when this process already holds powerType; a type with no
     * PowerFunction raises IllegalArgumentException.
     */
    @Override
    public Set<DeviceController.FunctionType> checkCurrentFunctionsCollisionWith(DeviceController.FunctionType powerType) {
        HashSet<DeviceController.FunctionType> ret = new HashSet<DeviceController.FunctionType>();
        Set<PowerFunction> fss = PowerFunction.collidingWith(powerType);
        for (PowerFunction f : fss) {
            ret.add(f.powerType);
        }

        return Collections.unmodifiableSet(ret);
    }


    /**
     * 配置表
     */
    private interface Tables {
        /**
         * 低频
         */
        ConfigItem<DeviceController.IotHandle.LfHandle.LfBuildMode> lfBuildMode = ModeTable.create(0,
                DeviceController.IotHandle.LfHandle.LfBuildMode.DefaultAsBuildIn,
                new DeviceController.IotHandle.LfHandle.LfBuildMode[]{DeviceController.IotHandle.LfHandle.LfBuildMode.DefaultAsBuildIn, DeviceController.IotHandle.LfHandle.LfBuildMode.BuildOut}
        );

        /**
         * 条码
         */
        ConfigItem<DeviceController.BarcodeConfig.BarcodeModel> barcodeModel = ModeTable.create(1,
                DeviceController.BarcodeConfig.BarcodeModel.TriggedByPin,
                new DeviceController.BarcodeConfig.BarcodeModel[]{DeviceController.BarcodeConfig.BarcodeModel.MotorolaSE655,
                        DeviceController.BarcodeConfig.BarcodeModel.MotorolaSE955,
                        DeviceController.BarcodeConfig.BarcodeModel.HoneywellN4313,
                        DeviceController.BarcodeConfig.BarcodeModel.NewLandEm3070,
                        DeviceController.BarcodeConfig.BarcodeModel.NewLandEm3096,
                        DeviceController.BarcodeConfig.BarcodeModel.MindeouE966,
                        DeviceController.BarcodeConfig.BarcodeModel.ZebraEm1350,
                        DeviceController.BarcodeConfig.BarcodeModel.TriggedByPin
                }
        );

        /**
         * 超高频
         */
        ConfigItem<DeviceController.IotHandle.UhfHandle.UhfBuildMode> uhfBuildMode = ModeTable.create(2, DeviceController.IotHandle.UhfHandle.UhfBuildMode.DefaultAsBuildOut, new DeviceController.IotHandle.UhfHandle.UhfBuildMode[]{DeviceController.IotHandle.UhfHandle.UhfBuildMode.DefaultAsBuildOut, DeviceController.IotHandle.UhfHandle.UhfBuildMode.BuildIn});

        /**
         * 远距离红外
         */
        ConfigItem<DeviceController.IotHandle.FarIrHandle.FarIrBuildMode> farIrBuildMode = ModeTable.create(null, DeviceController.IotHandle.FarIrHandle.FarIrBuildMode.DefaultAsBuildOut, new DeviceController.IotHandle.FarIrHandle.FarIrBuildMode[]{});
    }

    /**
     * 功能列表及对应的电源占用计数
     */
    @SuppressWarnings({"SynchronizeOnNonFinalField", "SynchronizeOnThis"})
    private enum PowerFunction {
        // Each constant pairs a public FunctionType with its own cross-process counter named
        // FunctionPowerStatementFlag.<id>, where the id string equals the constant name.
        Barcode(DeviceController.FunctionType.Barcode, "Barcode"),
        FingerPrint(DeviceController.FunctionType.FingerPrint, "FingerPrint"),
        Lf(DeviceController.FunctionType.Lf, "Lf"),
        Uhf(DeviceController.FunctionType.Uhf, "Uhf"),
        FarIr(DeviceController.FunctionType.FarIr, "FarIr"),
        HfB(DeviceController.FunctionType.HfB, "HfB"),

        ;

        private final DeviceController.FunctionType powerType;

        // Per-function counter: getCount backs isLockedHere and obtain, countForeignFiles backs
        // isForeignLocked and countFiles backs isLockedAnywhere; acquire and release change it.
        private final ProcessCounter counter;

        PowerFunction(DeviceController.FunctionType powerType, String identifierId) {
            this.powerType = powerType;
            counter = ProcessCounter.open(ProcessCounter.CounterZone.Data2, "FunctionPowerStatementFlag." + identifierId);
        }

        /**
         * 当获取新的电源状态表示时,当前冲突的电源状态由冲突策略决定
         * 返回当含有含有与新的电源状态表示冲突的电源状态的电源状态表示
         *
         * @param newFunction 新的电源状态表示
         * @return 含有与新的电源状态表示冲突的电源状态的电源状态表示
         */
        public static synchronized Set<PowerFunction> collidingWith(final DeviceController.FunctionType newFunction) {
            // Synchronized on the enum class, so it excludes other threads calling either
            // collidingWith, but not the instance methods, which lock the individual constant.
            return collidingWith(fromFunction(newFunction));
        }

        /**
         * 当获取新的电源状态表示时,当前冲突的电源状态由冲突策略决定
         * <p>
         * 返回 值为待获取的{@link PowerFunction}与当前已被获取的{@link PowerFunction}的集合的冲突集合，
         * 当新获取{@link PowerFunction}已被此进程占用时则返回空集合
         *
         * @param newFunctionPowerStatement 新的电源状态表示
         * @return 含有与新的电源状态表示冲突的电源状态的电源状态表示
         */
        public static synchronized Set<PowerFunction> collidingWith(final PowerFunction newFunctionPowerStatement) {

            // A function this process already holds reports no collision, whatever other processes
            // hold.
            if (newFunctionPowerStatement.isLockedHere()) {
                return Collections.unmodifiableSet(new HashSet<PowerFunction>());
            }
            final HashSet<PowerFunction> 当前冲突的功能集合 = new HashSet<PowerFunction>();
            try {
                // The bracket is taken before the collision row is read; isForeignLocked takes it
                // again while it is held here, and when called from obtain the bracket is already
                // held one level up.
                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                HashMap<PowerFunction, Boolean> parallellMapForParameterFunctionStatement = new HashMap<PowerFunction, Boolean>();
                // The new function's row is copied. Every CollisionPolicy constant is declared
                // without partners, so every value is false and any function held by another
                // process, the new one included, counts as a collision. Example: if another
                // process holds Uhf, collidingWith(Lf) and collidingWith(Uhf) both return {Uhf}.
                parallellMapForParameterFunctionStatement.putAll(CollisionPolicy.getCollisions().get(newFunctionPowerStatement));
                for (final PowerFunction statement : parallellMapForParameterFunctionStatement.keySet()) {

                    // A true entry marks a pair allowed in parallel and is skipped; a null entry
                    // is skipped as well.
                    if (parallellMapForParameterFunctionStatement.get(statement) != null
                            && !parallellMapForParameterFunctionStatement.get(statement).booleanValue()
                            && statement.isForeignLocked()) {
                        当前冲突的功能集合.add(statement);
                    }
                }
            } finally {

                // Released in finally, so an exception from a counter query still closes the
                // bracket.
                powerFlagCounter.unlockOperation();
            }
            return Collections.unmodifiableSet(当前冲突的功能集合);

        }

        // Maps the public FunctionType to the constant of the same name; any other type raises
        // IllegalArgumentException, and a null one makes the switch throw NullPointerException.
        public static PowerFunction fromFunction(DeviceController.FunctionType function) {
            final PowerFunction result;
            switch (function) {
                case Barcode:
                    result = PowerFunction.Barcode;
                    break;
                case FarIr:
                    result = PowerFunction.FarIr;
                    break;
                case FingerPrint:
                    result = PowerFunction.FingerPrint;
                    break;
                case Lf:
                    result = PowerFunction.Lf;
                    break;
                case Uhf:
                    result = PowerFunction.Uhf;
                    break;
                case HfB:
                    result = PowerFunction.HfB;
                    break;
                default:
                    throw new IllegalArgumentException();

            }
            return result;
        }

        /**
         * 获取当前电源表示所对应的设备电源
         * <p>
         * 如果该设备电源已被此进程获取则不改变该设备的电源状态并且返回一个空集合
         * 如果该设备电源未被此进程获取
         * <li>如果获取该设备电源不会引起任何电源冲突,将占用该设备电源并且返回一个空集合 <li>如果获取该设备电源会引起电源冲突,则不会改变当前设备电源,直接返回一个冲突的设备电源集合
         * <p/>
         * 该函数调用成功之后当前电源表示将以互斥的电源冲突、独占的电源表示模式被占用。直至调用{@link #relinquish()}
         */
        public Set<DeviceController.FunctionType> obtain() {

            // The whole check-then-acquire runs inside one powerFlagCounter bracket, so the held
            // test, the collision check and the acquire are done under the same bracket.
            try {
                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                // Already held here: returns an empty, modifiable set without touching the
                // counter, so a second obtain does not push the count past one.
                if (counter.getCount() > 0) {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.debug(TAG, "obtain:", powerType.name(), " is locked here");
                    return new HashSet<DeviceController.FunctionType>();//已被此进程获取
                }
                // Any collision aborts the claim; the constants are turned into FunctionTypes, so
                // {Uhf} becomes {FunctionType.Uhf}, and returned as an unmodifiable set.
                Set<PowerFunction> fpss = collidingWith(this);
                if (fpss.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction fps : fpss) {
                        sb.append(" " + fps.name());
                    }
                    if (LogUtil.isDebugEnabled())
                        LogUtil.debug(TAG, "obtain:" + powerType.name() + " failed with collision :" + sb.toString());


                    HashSet<DeviceController.FunctionType> retRaw = new HashSet<DeviceController.FunctionType>();
                    for (PowerFunction fs : fpss) {
                        retRaw.add(fs.powerType);
                    }

                    return Collections.unmodifiableSet(retRaw);
                }
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, "obtain:", powerType.name(), " is not locked here");
                // Only a collision-free claim acquires the counter, after which isLockedHere is
                // true for this process until relinquish.
                Interruptible.run(new Interruptible.Action() {

                    @Override
                    public void run() throws InterruptedException {
                        counter.acquire();

                    }
                });
                if (LogUtil.isDebugEnabled())
                    LogUtil.debug(TAG, "obtain:" + powerType.name() + " relock success");
                // Success gives a fresh empty set, the same result as the already-held case.
                return new HashSet<DeviceController.FunctionType>();

            } finally {

                powerFlagCounter.unlockOperation();


            }

        }


        // True when countForeignFiles finds any holder outside this process; the constant's
        // monitor covers threads here, and the bracket covers the counter read.
        public synchronized boolean isForeignLocked() {

            try {

                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                int foreignFilesCount = Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return counter.countForeignFiles();
                    }
                });

                return foreignFilesCount != 0;
            } finally {

                powerFlagCounter.unlockOperation();
            }
        }


        // True when any process, this one included, holds the function; barcode powerOff uses it
        // for FarIr before lowering XT_SCAN_EN.
        public synchronized boolean isLockedAnywhere() {

            try {

                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                final int totalCount = Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return counter.countFiles();
                    }
                });

                return totalCount != 0;
            } finally {

                powerFlagCounter.unlockOperation();
            }

        }

        /**
         * 当该电池表示已被此进程获取时返回true,否则返回false
         */
        public synchronized boolean isLockedHere() {

            // Any non-zero local count counts as held, not only 1; obtain reads the same count
            // directly inside its own bracket.
            try {

                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                int countInFile = Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return counter.getCount();
                    }
                });

                return countInFile != 0;
            } finally {

                powerFlagCounter.unlockOperation();
            }
        }

        /**
         * 如果当前设备电源已被此进程获取则解除对电源的占用,使其他进程可以获取此电源表示所操作的电源
         * <p/>
         * 当此电源表示未被此进程占用则不会引起任何变化
         */
        public synchronized void relinquish() {

            try {

                Interruptible.run(new Interruptible.Call<Integer>() {

                    @Override
                    public Integer call() throws InterruptedException {
                        return powerFlagCounter.lockOperation();
                    }
                });
                // Release happens only for a positive local count, so relinquishing a function
                // that was never obtained changes nothing.
                if (counter.getCount() > 0) {
                    Interruptible.run(new Interruptible.Action() {

                        @Override
                        public void run() throws InterruptedException {
                            counter.release();

                        }
                    });

                }
            } finally {

                powerFlagCounter.unlockOperation();
            }

        }

        // Declares which functions may be held together: each constant names a function and a
        // varargs list of partners. All five constants are declared with no partners and HfB has
        // no constant, so the table built below allows no pair.
        private enum CollisionPolicy {
            P1(PowerFunction.Barcode),
            P2(PowerFunction.FarIr),
            P3(PowerFunction.FingerPrint),
            P4(PowerFunction.Lf),
            P5(PowerFunction.Uhf),
            ;

            private final PowerFunction function;
            private final PowerFunction[] parallel;

            CollisionPolicy(PowerFunction functionPowerStatement, PowerFunction... fs) {
                function = functionPowerStatement;
                parallel = fs;
            }

            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> collisions;

            static {
                // First fills a full matrix with false for every ordered pair, each function with
                // itself included, so every function gets a row even without a policy constant.
                HashMap<PowerFunction, Map<PowerFunction, Boolean>> 冲突配置 = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                for (PowerFunction fn : PowerFunction.values()) {
                    HashMap<PowerFunction, Boolean> map = new HashMap<PowerFunction, Boolean>();
                    for (PowerFunction e : PowerFunction.values()) {
                        map.put(e, false);
                    }
                    冲突配置.put(fn, map);
                }
                for (CollisionPolicy 并行项 : CollisionPolicy.values()) {
                    PowerFunction 功能配置 = 并行项.function;
                    PowerFunction[] 可并行配置数组 = 并行项.parallel;
                    // Each partner is marked on both rows, keeping the matrix symmetric: a policy
                    // P(Barcode, FarIr) would set collisions[Barcode][FarIr] and
                    // collisions[FarIr][Barcode] to true.
                    for (int i = 0; i < 可并行配置数组.length; i++) {
                        冲突配置.get(功能配置).put(可并行配置数组[i], true);
                        冲突配置.get(可并行配置数组[i]).put(功能配置, true);
                    }

                }
                // Rows and then the outer map are wrapped unmodifiable; collidingWith copies a row
                // into its own HashMap before reading it.
                for (PowerFunction function : PowerFunction.values()) {
                    冲突配置.put(function, Collections.unmodifiableMap(冲突配置.get(function)));

                }

                collisions = Collections.unmodifiableMap(冲突配置);
            }

            /**
             * 当前策略的具体内容
             *
             * @return 本策略的具体并行内容
             */
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getCollisions() {
                return collisions;
            }
        }

    }

    /**
     * The one serial device every handle names; setWakeState writes the two pins each handle
     * selects after powering its supplies.
     */
    private enum TtyPort {
        ttyHSL1("/dev/ttyHSL1");

        private final String path;

        public final String getPath() {
            return path;
        }

        TtyPort(String path) {
            this.path = path;
        }

        /**
         * Writes xt_uart_a first and then xt_uart_b, so going from ttysWk1 (a=1, b=0) to ttysWk2
         * (a=0, b=1) passes through ttysWk0 between the two writes. A null state is rejected
         * before either pin changes.
         */
        public void setWakeState(WakeState place) {
            if (place == null)
                throw new IllegalArgumentException();
            XtGpio.xt_uart_a.setEnabled(place.isUartA());
            XtGpio.xt_uart_b.setEnabled(place.isUartB());
        }

        /**
         * xt_uart_a 与 xt_uart_b 两个引脚的电平组合
         *
         * @see XtGpio#xt_uart_a
         * @see XtGpio#xt_uart_b
         */
        @SuppressWarnings("unused")
        public enum WakeState {
            ttysWk0(0/* xt_uart_a=0 */, 0/* xt_uart_b=0 */),
            ttysWk1(1/* xt_uart_a=1 */, 0/* xt_uart_b=0 */),
            ttysWk2(0/* xt_uart_a=0 */, 1/* xt_uart_b=1 */),
            ttysWk3(1/* xt_uart_a=1 */, 1/* xt_uart_b=1 */);
            private final int uartA;
            private final int uartB;

            /**
             * Values other than 0 and 1 are rejected, so isUartA and isUartB only ever see 0 or 1.
             */
            WakeState(int uartAValue, int uartBValue) {
                if (uartAValue != 0 && uartAValue != 1)
                    throw new IllegalArgumentException();
                if (uartBValue != 0 && uartBValue != 1)
                    throw new IllegalArgumentException();

                uartA = uartAValue;
                uartB = uartBValue;
            }

            public boolean isUartA() {
                return uartA == 1;
            }

            public boolean isUartB() {
                return uartB == 1;
            }
        }
    }

    public enum XtGpio implements SystemDeviceControl.SysfsSwitch {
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
        /**
         * 引擎扫描控制
         */
        XT_SCAN_EN("/sys/devices/soc.0/xt_dev.68/", "xt_scan_en"),
        xt_uart_a("/sys/devices/soc.0/xt_dev.68/", "xt_uart_a"),
        xt_uart_b("/sys/devices/soc.0/xt_dev.68/", "xt_uart_b");

        private final static String BASE_PATH = "/sys/devices/soc.0/xt_dev.68/";
        private final SystemDeviceControl.SysfsSwitch.PowerFileSwitch powerFile;

        private final ProcessCounter counter;


        XtGpio(String path, String shortName) {
            this.powerFile = SystemDeviceControl.SysfsSwitch.PowerFileSwitch.create(path, shortName);
            this.counter = ProcessCounter.open(ProcessCounter.CounterZone.Data2, "pin_" + shortName);

        }


        /**
         * @see SysfsSwitch#getPath()
         */
        @Override
        public synchronized String getPath() {
            return powerFile.getFullPath();
        }

        /**
         * @see SysfsSwitch#setEnabled(boolean)
         */
        @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
        @Override
        public synchronized void setEnabled(boolean enable) {

            // XT_VBAT_OUT_EN supplies UHF in DefaultAsBuildOut, LF in BuildOut for models A to C,
            // and far-IR, which may run in different processes, so its switch is counted across
            // processes; every other pin is written as requested.
            if (this != XT_VBAT_OUT_EN) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, getPath() + " enabled:" + enable);
                powerFile.setEnabled(enable);
            } else {
                // Stays -1 if lockOperation throws, so the finally block unlocks only after a lock
                // that returned a positive value.
                int lockTimes = -1;
                // The local count is read before the lock is taken and must be 0 or 1, since
                // enable acquires only at 0 and disable releases only when it is positive.
                final int localCount = counter.getCount();
                AssertUtil.check(localCount == 0 || localCount == 1, "localCount!=0&&localCount!=1 current value:" + localCount);
                try {
                    lockTimes = Interruptible.run(new Interruptible.Call<Integer>() {

                        @Override
                        public Integer call() throws InterruptedException {
                            return counter.lockOperation();
                        }
                    });

                    if (enable) {
                        // Enabling takes this process's single hold if it has none, then writes
                        // the file even when the pin is already high.
                        if (localCount == 0) {
                            Interruptible.run(new Interruptible.Action() {

                                @Override
                                public void run() throws InterruptedException {
                                    counter.acquire();
                                }
                            });
                        }
                        powerFile.setEnabled(enable);


                    } else {
                        // Disabling writes low only if no other process holds the pin, then drops
                        // this process's hold. Example: processes A and B each enabled it; A
                        // disables, sees one foreign hold and leaves the pin high; B then
                        // disables, sees none and writes low.
                        int lcount = Interruptible.run(new Interruptible.Call<Integer>() {
                            @Override
                            public Integer call() throws InterruptedException {
                                return counter.countForeignFiles();
                            }
                        });
                        if (lcount == 0) {
                            powerFile.setEnabled(enable);
                        }
                        if (localCount > 0) {
                            Interruptible.run(new Interruptible.Action() {
                                @Override
                                public void run() throws InterruptedException {
                                    counter.release();
                                }
                            });
                        }
                    }
                } finally {
                    if (lockTimes > 0)
                        counter.unlockOperation();
                }
            }
        }

        /**
         * @see SysfsSwitch#isEnabled()
         */
        @Override
        public Boolean isEnabled() {
            return null;
        }


    }
}
