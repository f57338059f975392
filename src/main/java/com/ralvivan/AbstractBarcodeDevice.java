/*
 * Drives a serial-port barcode scanner through the controller's scanner handle and a transceiver.
 * init powers the module, unless the delayed power-down facade reports it still on, opens the
 * transceiver and installs a listener that pushes each accepted packet into a bounded queue.
 * trigger and untrigger start and stop scanning through the handle, and trigger spaces scans by
 * the minimum interval measured from the last packet received. readBarcode drains that queue,
 * joining multi-packet reads on some models, and uninit closes the port and lets the delayed
 * power-down facade decide on power. State moves Uninited, Initing, Inited and back through
 * Uniniting, and init is only allowed from Uninited.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class AbstractBarcodeDevice implements BarcodeDevice {
    private static final String LOG_TAG = "BarcodeModelAbstract";

    /**
     * Elapsed-realtime stamp of the latest accepted packet, written from the transceiver listener;
     * it stays 0 until the first packet, so the first trigger sees a huge gap and never sleeps.
     */
    private long lastBarcodeTime = 0;
    /**
     * Single settings view whose setters write straight into the timing fields below, so a change
     * applies to the next trigger, read or power-on wait.
     */
    private final SettingsImpl settings = new SettingsImpl();

    @Override
    public Settings getSettings() {
        return getSettingsImpl();
    }

    /**
     * All three are milliseconds as used: the power-on settle sleep, the first-packet wait in
     * readBarcode, and the minimum gap enforced by trigger.
     */
    AbstractBarcodeDevice(int waitTimeForDeviceReadyAfterPowerOn, int maxTimeWaitingForBarcodeAfterTrig, int minTimeBetweenScanningByMs) {
        this.waitTimeAfterPowerOn = waitTimeForDeviceReadyAfterPowerOn;
        this.maxWaitTime = maxTimeWaitingForBarcodeAfterTrig;
        this.minScanInterval = minTimeBetweenScanningByMs;
    }

    public SettingsImpl getSettingsImpl() {
        return this.settings;
    }

    /**
     * Built with the port path and baud rate from the controller's scanner handle when the device
     * object is created; opened in init and closed in uninit or after a failed init.
     */
    private SerialCommander.Transceiver transceiver = SerialCommander.Transceiver.create(5, DeviceController.getInstance().getBarcodeScannerHandle().getPath(), DeviceController.getInstance().getBarcodeScannerHandle().getBaudRate());
    private State state = State.Uninited;

    protected int waitTimeAfterPowerOn;
    protected int maxWaitTime;
    protected int minScanInterval;
    /**
     * Fair queue of raw packets capped at 1000; offer from the listener drops a packet when the
     * queue is full instead of blocking the serial reader.
     */
    private final ArrayBlockingQueue<byte[]> receivedQueue = new ArrayBlockingQueue<byte[]>(1000, true);

    @Override
    public synchronized void trigger() {
        // Example: minScanInterval 75 with the last packet 30 ms ago gives time2Sleep 45, so the
        // call sleeps 45 ms; a gap of 75 ms or more gives zero or less and no sleep.
        long gap2lastestBarcode = SystemClock.elapsedRealtime() - this.lastBarcodeTime;
        long time2Sleep = this.getMinScanInterval() - gap2lastestBarcode;
        if (time2Sleep > 0) {
            SystemClock.sleep(time2Sleep);
        }
        DeviceController.getInstance().getBarcodeScannerHandle().startScan();
    }

    @Override
    public synchronized void untrigger() {
        DeviceController.getInstance().getBarcodeScannerHandle().stopScan();
    }

    /**
     * Returns null when nothing arrives within timeByMs; an InterruptedException from the wait
     * passes to the caller.
     */
    private final byte[] pollPacket(int timeByMs) throws InterruptedException {
        byte[] ret = receivedQueue.poll(timeByMs, TimeUnit.MILLISECONDS);
        if ((ret != null) && (LogUtil.isDebugEnabled()))
            LogUtil.verbose(LOG_TAG, "BarcodeScanner:BarcodeScannerModuleAbstract:getDataPiece:length=" + (ret != null ? ret.length : 0));
        return ret;
    }

    @Override
    public ScanResult readBarcode() throws InterruptedException {
        ScanResult result = null;
        // The first packet gets the full maxWaitTime; a timeout yields null, which callers see as
        // no barcode.
        byte[] piece = pollPacket(this.maxWaitTime);

        if (piece == null) return null;

        // TODO 以下Hack只适用于ST908/Os Shell版本和ST917/经过串口拓展器产生隔离
        switch (DeviceController.getInstance().getModelType()) {
            // A packet of 34 bytes or more is taken as one piece of a longer read, so pieces keep
            // being appended until a shorter piece ends it or nothing arrives within 60 ms.
            // Example: pieces of 34, 34 and 10 bytes give one 78-byte result; 34 followed by
            // silence gives 34 bytes.
            case ST917:
            case ST917Os51WithSeiralportExpander: {
                if (piece.length < 34) return ScanResult.ResultFactory.fromBytes(piece);
                SerialCommander.ByteUtils.ByteArrayBuilder bb = SerialCommander.ByteUtils.newBuilder();
                bb.append(piece);

                while (true) {
                    piece = pollPacket(60);
                    if (piece == null) break;
                    if (piece.length < 34) {
                        bb.append(piece);
                        break;
                    }
                    bb.append(piece);
                }
                result = ScanResult.ResultFactory.fromBytes(bb.toByteArray());
                break;
            }
            // Same joining rule as above, but allowing up to 200 ms between pieces.
            case ST908: {
                if (piece.length < 34) return ScanResult.ResultFactory.fromBytes(piece);
                SerialCommander.ByteUtils.ByteArrayBuilder bb = SerialCommander.ByteUtils.newBuilder();
                bb.append(piece);

                while (true) {
                    piece = pollPacket(200);
                    if (piece == null) break;
                    if (piece.length < 34) {
                        bb.append(piece);
                        break;
                    }
                    bb.append(piece);
                }
                result = ScanResult.ResultFactory.fromBytes(bb.toByteArray());
                break;
            }
            // Other models treat each packet as a whole barcode.
            default:
                result = ScanResult.ResultFactory.fromBytes(piece);
        }

        return result;
    }

    @Override
    public final synchronized void clearBuffer() {
        this.receivedQueue.clear();
    }

    @Override
    public final int getMaxWaitTime() {
        return this.maxWaitTime;
    }

    @Override
    public final int getMinScanInterval() {
        return this.minScanInterval;
    }

    /**
     * Sleeps the power-on settle time, then drops whatever the module emitted while booting; it
     * always returns true, so only an exception makes it fail.
     */
    protected final boolean waitForDeviceReady() throws InterruptedException, IOException {
        Thread.sleep(this.waitTimeAfterPowerOn);
        this.receivedQueue.clear();
        return true;
    }

    @Override
    public State getState() {
        return this.state;
    }

    @Override
    public synchronized void uninit() {
        if (LogUtil.isDebugEnabled())
            LogUtil.error(LOG_TAG, "uninit");
        // A second uninit returns here and does nothing.
        if (state == State.Uninited)
            return;
        state = State.Uniniting;

        // The queue is cleared before closing so no stale packet survives into the next init.
        this.receivedQueue.clear();
        this.transceiver.close();

        // When the facade returns true, the immediate powerOff is skipped; the handle is released
        // either way.
        boolean delayBoolean = BarcodeDelayPowerDown.DelayPowerDownClientFacade.getInstance().notifyPowerDownDelay();
        if (!delayBoolean)
            DeviceController.getInstance().getBarcodeScannerHandle().powerOff();

        DeviceController.getInstance().getBarcodeScannerHandle().release();

        state = State.Uninited;
    }

    protected final SerialCommander.Transceiver getTransceiver() {
        return this.transceiver;
    }

    @Override
    public synchronized boolean init() throws InterruptedException {
        // Any state other than Uninited, including Initing or Inited, throws.
        if (this.getState() != State.Uninited) {
            if (LogUtil.isDebugEnabled())
                LogUtil.error(LOG_TAG, "init:State", this.getState());
            throw new java.lang.IllegalStateException();
        }
        if (LogUtil.isDebugEnabled()) {
            LogUtil.error(LOG_TAG, "init");
        }

        boolean ret = false;
        // obtain returns a set of conflicting functions; only an empty set lets the power-on path
        // run, otherwise false is returned with state unchanged.
        if (DeviceController.getInstance().getBarcodeScannerHandle().obtain().size() == 0) {// re/power on
            // TRUE here makes init skip the settle wait below; null or false leads to the full
            // waitForDeviceReady sleep.
            Boolean hadBeenPowered = BarcodeDelayPowerDown.DelayPowerDownClientFacade.getInstance().cancelPowerDownDelayAndGetPowerOn();
            DeviceController.getInstance().getBarcodeScannerHandle().powerOn();
            if ((hadBeenPowered != null) && (hadBeenPowered)) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(LOG_TAG, "init:had been powered On");
            } else {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(LOG_TAG, "init:powered On");
            }
            //clear all remaining packets before restart scanning
            this.state = State.Initing;
            this.receivedQueue.clear();

            try {
                // The listener ignores null, empty and single-zero-byte packets; every other
                // packet stamps lastBarcodeTime, which trigger uses for spacing, and is queued for
                // readBarcode.
                this.transceiver.setDataListener(new SerialCommander.Transceiver.DataListener() {
                    @Override
                    public void onData(byte[] responsedata) {
                        if ((responsedata == null) || (responsedata.length == 0) || ((responsedata.length == 1) && (responsedata[0] == 0)))
                            return;
                        AbstractBarcodeDevice.this.lastBarcodeTime = SystemClock.elapsedRealtime();
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.verbose(LOG_TAG, "收到串口来的回复：[" + responsedata.length + "] " + SerialCommander.ByteUtils.toHexString2(responsedata));
                        }
                        AbstractBarcodeDevice.this.receivedQueue.offer(responsedata);
                    }
                });
                try {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(LOG_TAG, "init:Transceiver.startWork pre");
                    this.transceiver.open();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(LOG_TAG, "init:Transceiver.startWork post");
                    if ((hadBeenPowered != null) && (hadBeenPowered)) {// if already powered on, no need to wait
                        ret = true;
                    } else {// if re/power on, wait util get ready
                        ret = this.waitForDeviceReady();
                    }

                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(LOG_TAG, "init:WaitingAvalibleAfterPowerOn");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                // Also runs when an InterruptedException or runtime exception leaves the try; any
                // outcome but ret true closes the port, powers off, releases the handle and
                // returns state to Uninited so init can be retried.
                if (ret) {
                    state = State.Inited;
                } else {
                    this.transceiver.close();
                    this.state = State.Uninited;
                    DeviceController.getInstance().getBarcodeScannerHandle().powerOff();
                    DeviceController.getInstance().getBarcodeScannerHandle().release();
                }
            }

            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(LOG_TAG, "init:return:" + ret);
        }

        return ret;
    }

    @Override
    public com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModel getModel() {
        // Generic model; subclasses override this when a specific model applies.
        return StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown;
    }

    /**
     * Inner class so each setter writes the enclosing device's fields directly; no range check is
     * made on the values.
     */
    public class SettingsImpl implements Settings {
        @Override
        public int getMinScanInterval() {
            return minScanInterval;
        }

        @Override
        public void setMinScanInterval(int value) {
            minScanInterval = value;
        }

        @Override
        public int getMaxWaitTime() {
            return maxWaitTime;
        }

        @Override
        public void setMaxWaitTime(int value) {
            maxWaitTime = value;
        }

        @Override
        public int getWaitTimeAfterPowerOn() {
            return waitTimeAfterPowerOn;
        }

        @Override
        public void setWaitTimeAfterPowerOn(int value) {
            waitTimeAfterPowerOn = value;
        }
    }
}
