/*
 * Drives a Zebra SE4710 imager through the ZebraLink singleton instead of a serial transceiver. A
 * listener installed at init sorts events by code: 670 replies go to a response queue that
 * setParameter waits on, and 680 events become BarcodeResult objects in a queue that readBarcode
 * drains, carrying any decoded image read from a file. init needs the scanner handle free of
 * conflicts and cancels the delayed power-down, and uninit notifies the power-down facade again.
 * trigger, untrigger and setParameter require a prior successful init and throw otherwise.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SerialCommander;
import com.ralvivan.support.util.ShellExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ZebraSE4710Device implements BarcodeDevice {
    /**
     * Process-wide link obtained in the constructor; opened by init and closed by uninit.
     */
    private final ZebraLink scanner;
    /**
     * Set only by init and uninit; it also gates whether 680 events are queued.
     */
    private boolean initialized;
    private final ZebraLink.ScanListener scanListener;
    /**
     * Scanned results waiting for readBarcode, capped at 1000; add throws IllegalStateException
     * when the queue is full.
     */
    private final ArrayBlockingQueue<BarcodeResult> receivedData;
    /**
     * Replies to setParameter, filled by 670 events and cleared before each request.
     */
    private final ArrayBlockingQueue<Response> responseQueue;

    private static final String LOG_TAG = "BarcodeScannerModuleWorkerZebraSE4710";

    @Override
    public ScanResult readBarcode() throws InterruptedException {
        return pollResult();
    }

    /**
     * One 670 reply: the event code and its raw text bytes.
     */
    private static final class Response {
        private final int code;
        private final byte[] script;

        public Response(final int code, final byte[] script) {
            this.code = code;
            this.script = script;
        }
    }

    /**
     * Stored from the constructor and only reported by the getters, since getSettings returns
     * null.
     */
    protected int waitTimeAfterPowerOn;
    protected int maxWaitTime;
    protected int minScanInterval;

    ZebraSE4710Device(int waitTimeForDeviceReadyAfterPowerOn, int maxTimeWaitingForBarcodeAfterTrig, int minTimeBetweenScanningByMs) {
        this.scanner = ZebraLink.getInstance();
        this.initialized = false;
        this.receivedData = new ArrayBlockingQueue<BarcodeResult>(1000, true);
        this.responseQueue = new ArrayBlockingQueue<Response>(1000, true);
        this.scanListener = new ZebraLink.ScanListener() {
            @Override
            protected void onNewBarcodeScanned(int i, byte[] bytes) {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(LOG_TAG, "onNewBarcodeScanned:arg0:" + i);

                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(LOG_TAG, "onNewBarcodeScanned:img exists:" + DecodedImageFile.imageExists());

                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(LOG_TAG, "onNewBarcodeScanned:bs:" + new String(bytes));

                // Code 260 is only logged. A 670 reply first clears the image file so it is not
                // attached to a later barcode, then is queued for setParameter. A 680 result is
                // queued with the current image bytes only once init has set initialized, and
                // readImageBytes empties the file afterwards.
                switch (i) {
                    case 260:
                        if (LogUtil.isDebugEnabled())
                            LogUtil.debug(LOG_TAG, "260:" + new String(bytes));
                        break;
                    case 670:
                        if (DecodedImageFile.imageExists())
                            DecodedImageFile.clearImageFile();
                        ZebraSE4710Device.this.responseQueue.add(new Response(i, bytes));
                        break;
                    case 680:
                        if (ZebraSE4710Device.this.initialized)
                            ZebraSE4710Device.this.receivedData.add(new BarcodeResult(bytes, DecodedImageFile.readImageBytes()));
                        break;
                }
            }
        };

        this.waitTimeAfterPowerOn = waitTimeForDeviceReadyAfterPowerOn;
        this.maxWaitTime = maxTimeWaitingForBarcodeAfterTrig;
        this.minScanInterval = minTimeBetweenScanningByMs;
    }

    @Override
    public synchronized boolean init() throws InterruptedException {
        boolean ret = false;

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "init:begian");
        // A second init without uninit throws instead of reopening.
        if (this.initialized)
            throw new java.lang.IllegalStateException();
        {
            // A non-empty conflict set means another function holds the hardware; init logs each
            // one and returns false without opening the link.
            Set<DeviceController.FunctionType> conflicts = DeviceController.getInstance().getBarcodeScannerHandle().obtain();
            if (conflicts.size() != 0) {
                for (DeviceController.FunctionType function : conflicts) {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.info(LOG_TAG, "冲突的功能为：" + function);
                }
                return false;
            } else {
                if (LogUtil.isDebugEnabled())
                    LogUtil.info(LOG_TAG, "冲突的功能 没有被发现");
            }

            // Cancel power off and power on device
            BarcodeDelayPowerDown.DelayPowerDownClientFacade.getInstance().cancelPowerDownDelayAndGetPowerOn();
        }
        // The result of open decides success; on failure the handle obtained above is released
        // again.
        this.initialized = ret = this.scanner.open();
        if (ret) {
            // Old results and any leftover image are dropped before the listener is attached, so
            // the first read sees only new scans.
            this.receivedData.clear();
            this.scanner.setScanListener(this.scanListener);
            DecodedImageFile.clearImageFile();
        } else {
            DeviceController.getInstance().getBarcodeScannerHandle().release();
        }

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "init:over");

        return ret;
    }

    public synchronized boolean setParameter(int item, int value) {
        boolean ret = false;

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "init:begian");
        if (!this.initialized)
            throw new java.lang.IllegalStateException();
        {
            // Cleared first so a stale reply from an earlier request cannot be taken as this
            // request's answer.
            this.responseQueue.clear();
            this.scanner.setParameter(item, value);
            final Response resp;
            try {
                // Waits up to 1000 ms; success needs a 670 reply whose text, upper-cased, contains
                // SETPARAM SUCCESS, and a timeout or any other reply leaves ret false.
                resp = this.responseQueue.poll(999 + 1, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                if (LogUtil.isDebugEnabled())
                    e.printStackTrace();
                // The interrupt flag is restored before returning false so callers further up
                // still see it.
                Thread.currentThread().interrupt();
                return false;
            }
            if ((resp != null) && (resp.code == 670)) {
                String rslt = new String(resp.script);
                if (rslt.toUpperCase().contains("SETPARAM SUCCESS")) {
                    ret = true;

                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(LOG_TAG, "setParameter: item:" + item + " value:" + value);
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(LOG_TAG, "init:over");
                }
            }
        }
        return ret;
    }

    @Override
    public synchronized void clearBuffer() {
        this.receivedData.clear();
    }

    @Override
    public synchronized void trigger() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "startScan:begin");
        if (!this.initialized)
            throw new java.lang.IllegalStateException();
        this.scanner.startScan(0);
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "startScan:over");
    }

    @Override
    public int getMaxWaitTime() {
        return this.maxWaitTime;
    }

    @Override
    public int getMinScanInterval() {
        return this.minScanInterval;
    }

    @Override
    public Settings getSettings() {
        return null;
    }

    public BarcodeResult pollResult() throws InterruptedException {
        BarcodeResult ret;
        // Waits a fixed 3000 ms regardless of maxWaitTime; null means no result arrived in time.
        ret = this.receivedData.poll(3000, TimeUnit.MILLISECONDS);
        if (ret != null) {
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(LOG_TAG, "mReceivedData.poll:" + ret);
        } else {
            ret = null;
        }

        return ret;
    }

    @Override
    public synchronized void untrigger() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "untrig:begain");
        if (!this.initialized)
            throw new java.lang.IllegalStateException();
        this.scanner.stopScan();
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "untrig:over");
    }

    @Override
    public synchronized void uninit() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(LOG_TAG, "uninit:begain");
        // Does nothing unless init succeeded, so repeated calls are harmless. Order: stop
        // scanning, notify the power-down facade, close the link, then clear the flag and image
        // file and release the handle.
        if (this.initialized) {
            this.scanner.stopScan();
            BarcodeDelayPowerDown.DelayPowerDownClientFacade.getInstance().notifyPowerDownDelay();
            this.scanner.close();
            this.initialized = false;
            DecodedImageFile.clearImageFile();
            DeviceController.getInstance().getBarcodeScannerHandle().release();

            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(LOG_TAG, "uninit:over");
        }
    }

    @Override
    public State getState() {
        // Only Inited or Uninited are reported here, never Initing or Uniniting.
        return this.initialized ? State.Inited : State.Uninited;
    }

    @Override
    public StBarcodeScanner.BarcodeScannerModel getModel() {
        return StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelK;
    }

    /**
     * Holds the barcode bytes and an optional decoded image; both getters return clones, so
     * callers cannot change the stored arrays.
     */
    public static final class BarcodeResult extends StBarcodeScanner.BarcodeScannerModelK.BsmkBarcode implements BarcodeDevice.ScanResult {
        private final byte[] barcodeBytes;
        private final byte[] decodedImage;

        public BarcodeResult(byte[] barcodeBytes, byte[] decodedImage) {
            this.barcodeBytes = barcodeBytes;
            this.decodedImage = decodedImage;
        }

        @Override
        public byte[] getBarcodeBytes() {
            return copyBarcodeBytes();
        }

        @Override
        public byte[] copyBarcodeBytes() {
            // A null array stays null instead of being cloned.
            return this.barcodeBytes == null ? null : this.barcodeBytes.clone();
        }

        @Override
        public boolean isDecodedImageAttached() {
            return this.decodedImage != null;
        }

        @Override
        public byte[] getDecodedImage() {
            return this.decodedImage == null ? null : this.decodedImage.clone();
        }

        @Override
        public String toString() {
            return "BarcodeZebraSE4710:  barcodeBytes:" + SerialCommander.ByteUtils.toHexString(this.copyBarcodeBytes()) + " isDecodedImageAttached:" + this.isDecodedImageAttached();
        }
    }

    private static final class DecodedImageFile {
        private static final String IMAGE_PATH = "/data/xt_img.jpg";

        /**
         * Empties the file rather than deleting it: opening a FileOutputStream without append
         * truncates it to zero length, and a missing or already empty file is left alone. Only
         * when closing that stream fails is the file removed through a shell rm.
         */
        public static void clearImageFile() {
            File f = new File(DeviceRoot.path(IMAGE_PATH));
            do {
                if ((!f.exists()) || (f.length() == 0)) {
                    return;
                }

                // In debug mode a copy of the image is kept before it is emptied.
                if (LogUtil.isDebugEnabled())
                    ShellExecutor.execute("cp /data/xt_img.jpg /data/xt_img2.jpg ");

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(DeviceRoot.path(IMAGE_PATH));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ShellExecutor.execute("rm " + IMAGE_PATH);
                }
                return;
            } while (false);
        }

        public static boolean imageExists() {
            File file = new File(DeviceRoot.path(IMAGE_PATH));
            return file.exists();
        }

        /**
         * Returns the whole file as bytes, or null when it is missing, empty, cut short or
         * unreadable. The file is emptied after every open attempt, so each image is read at most
         * once.
         */
        public static byte[] readImageBytes() {
            File file = new File(DeviceRoot.path(IMAGE_PATH));
            byte[] ret = null;

            if (!file.exists()) {
                return null;
            }

            if (file.length() == 0) {
                return null;
            }

            // The buffer is sized from the file length taken once; the loop below must fill
            // exactly that many bytes.
            ret = new byte[(int) file.length()];

            if (LogUtil.isDebugEnabled())
                LogUtil.warn(LOG_TAG, "BarcodeZebraSE4710:DecodedImg:fileLength:" + ret.length);


            FileInputStream fis;

            do {//read file
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ret = null;
                    clearImageFile();
                    break;
                }

                try {
                    int readSizeTotal = 0;
                    do {
                        // read may return fewer bytes than asked: a 5000-byte file read as 4096
                        // and then 904 bytes reaches readSizeTotal 5000 and stops. A negative
                        // count before that means the file ended early, and the result is
                        // discarded.
                        int len = fis.read(ret, readSizeTotal, ret.length - readSizeTotal);
                        if (len < 0) {
                            ret = null;
                            if (LogUtil.isDebugEnabled())
                                LogUtil.warn(LOG_TAG, "读取图片时中检测到截断情况");
                            break;
                        } else {
                            readSizeTotal += len;
                        }
                        if (readSizeTotal == ret.length) {
                            if (LogUtil.isDebugEnabled())
                                LogUtil.warn(LOG_TAG, "读取图片完成，长度:" + readSizeTotal);
                            break;
                        }
                    } while (true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ret = null;
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = null;
                    break;
                } finally {
                    // Closing and emptying happen whether or not the read worked.
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    clearImageFile();
                }
            } while (false);

            return ret;
        }
    }
}
