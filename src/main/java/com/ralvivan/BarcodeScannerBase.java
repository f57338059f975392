/*
 * Gives callers one process-wide scanner facade built on a BarcodeModelManager, and hands out a
 * model-specific scanner object through getInterfaceAs. There are two scanner classes: one built
 * when the driver reports either known model, and one that requires a ZebraSE4710Device driver.
 * Each scanner's init starts a background thread that polls its driver and passes each result to
 * whatever listener is set at that moment, while trigger, untrigger and uninit calls go straight
 * to the driver. The first successful getInterfaceAs call fixes which scanner object later calls
 * get back.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.LogUtil;

public class BarcodeScannerBase {

    private static final String TAG = "StBarcodeScannerBase";

    /**
     * Created lazily by getInstance and never reset in this class, so it lives as long as the
     * class does.
     */
    private static BarcodeScannerBase instance = null;

    /**
     * The model argument only matters on the first call; once the instance exists, later calls
     * return it whatever model they pass.
     */
    public static synchronized BarcodeScannerBase getInstance(StBarcodeScanner.BarcodeScannerModel model) {

        if (instance == null) {
            instance = new BarcodeScannerBase(model);
        }
        return instance;
    }

    private final BarcodeModelManager core;

    private BarcodeScannerBase(StBarcodeScanner.BarcodeScannerModel model) {
        // Every scanner created by getInterfaceAs shares this manager and therefore its driver.
        this.core = BarcodeModelManager.getInstance(model);
    }

    public StBarcodeScanner.BarcodeScannerModel getModel() {
        // Reports the model from the driver, since the model passed to getInstance is not stored.
        return core.getDriver().getModel();
    }

    /**
     * Holds the first scanner object built by getInterfaceAs; once set, no other scanner object is
     * built.
     */
    private Object cachedInterface = null;

    /**
     * Resolves the request against the driver's model: the unknown-model interface is built when
     * the driver reports either model, the K interface only when it reports K, and any other class
     * throws. For example, with a K driver a first request for the K interface builds and caches a
     * BarcodeModelKScanner, and any later request succeeds only if that object is an instance of
     * the requested class.
     */
    public final <BarcodeScannerModelX> BarcodeScannerModelX getInterfaceAs(Class<BarcodeScannerModelX> model) {
        if (model == null) {
            throw new IllegalArgumentException();
        }

        final Object result;
        if (cachedInterface == null) {
            if (model.equals(StBarcodeScanner.BarcodeScannerModelUnknown.class)) {
                switch (core.getDriver().getModel()) {
                    case BarcodeScannerModelK:
                    case BarcodeScannerModelUnknown: {
                        BarcodeModelUnknownScanner api = new BarcodeModelUnknownScanner(core);
                        result = model.cast(api);
                        cachedInterface = result;
                        break;
                    }
                    default:
                        throw new IllegalArgumentException();
                }
            } else if (model.equals(StBarcodeScanner.BarcodeScannerModelK.class)) {
                switch (core.getDriver().getModel()) {
                    case BarcodeScannerModelK: {
                        BarcodeModelKScanner api = new BarcodeModelKScanner(core);
                        result = model.cast(api);
                        cachedInterface = result;
                        break;
                    }
                    default:
                        throw new IllegalArgumentException();
                }
            } else {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.info(TAG, "getBarcodeScannerInterfaceAs:" + model.getName());
                }
                throw new IllegalArgumentException("current");
            }

        } else if (model.isInstance(cachedInterface)) {
            result = model.cast(cachedInterface);
        } else {
            throw new IllegalArgumentException();
        }

        return (BarcodeScannerModelX) result;
    }

    final class BarcodeModelUnknownScanner extends StBarcodeScanner.BarcodeScannerModelUnknown {

        /**
         * Reader thread from the latest init; uninit interrupts it but keeps the reference so a
         * later init can wait for it.
         */
        private Thread scanThread;

        private final BarcodeModelManager core;

        private BsmUnknownOnNewBarcodeScannedListener listener;

        private BarcodeModelUnknownScanner(BarcodeModelManager core) {
            this.core = core;
        }

        @Override
        public boolean init() throws InterruptedException {
            // Fails fast if the calling thread already has its interrupt flag set, before touching
            // the driver.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            boolean ret;

            ret = core.getDriver().init();
            if (!ret) {
                // No reader thread is started when the driver fails to initialise.
                return false;
            }

            Thread thread;
            // Stops and joins a still-running reader from an earlier init so only one thread polls
            // the driver; if the join itself is interrupted, init throws before starting a new
            // reader.
            if (null != (thread = scanThread) && thread.isAlive()) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    if (LogUtil.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                    throw new InterruptedException();
                }
            }
            scanThread = new Thread() {

                @Override
                public void run() {
                    core.getDriver().clearBuffer();
                    String message;
                    while (true) {
                        try {
                            // Null results are skipped; the loop ends only when the driver read
                            // throws IllegalStateException or InterruptedException.
                            BarcodeDevice.ScanResult bs = core.getDriver().readBarcode();
                            if (bs != null && LogUtil.isDebugEnabled()) {
                                LogUtil.verbose(TAG, "readingThread:POLL:", bs);
                            }
                            if (bs != null) {
                                if (bs != null && LogUtil.isDebugEnabled()) {
                                    LogUtil.verbose(TAG, "base barcodeScannedLisenerProxy:", bs);
                                }
                                BsmUnknownOnNewBarcodeScannedListener tmp;
                                // The listener is read once into a local so a concurrent setter
                                // cannot change it between the null check and the call.
                                if (null != (tmp = listener)) {
                                    if (LogUtil.isDebugEnabled()) {
                                        LogUtil.verbose(TAG, "base Lisener:", bs);
                                    }
                                    tmp.onNewBarcodeScanned(newInstanceOfBsmUnknownBarcode(bs.copyBarcodeBytes()));
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            break;
                        } catch (InterruptedException e) {
                            message = e != null ? e.getMessage() : "";
                            if (LogUtil.isDebugEnabled()) {
                                LogUtil.debug(TAG,"Exception:InterruptedException: Barcode:readingThread:Interrupted:", message);
                            }
                            break;
                        }
                    }
                }
            };

            scanThread.start();
            return true;
        }

        @Override
        public boolean trigScan() {
            // Both scan calls require the driver state to be Inited and return true whenever they
            // do not throw.
            if (!isInited()) {
                throw new IllegalStateException();
            }

            core.getDriver().trigger();

            return true;
        }

        @Override
        public boolean stopScan() throws IllegalStateException {
            if (!isInited()) {
                throw new IllegalStateException();
            }
            core.getDriver().untrigger();
            return true;
        }

        @Override
        public void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener lisener) {
            listener = lisener;
        }

        @Override
        public void uninit() {
            // Interrupts the reader without waiting for it, then shuts down the driver, so the
            // reader may still be finishing when this returns.
            Thread thread;
            if (null != (thread = scanThread)) {
                thread.interrupt();
            }

            core.getDriver().uninit();
        }

        @Override
        public boolean isInited() {
            return core.getDriver().getState() == BarcodeDevice.State.Inited;
        }

    }

    /**
     * Scanner for K-model hardware; its constructor rejects any driver that is not a
     * ZebraSE4710Device. init, uninit, isInited and the scan calls are synchronized on the
     * scanner, so they do not interleave with each other.
     */
    public static final class BarcodeModelKScanner extends StBarcodeScanner.BarcodeScannerModelK {

        private Thread scanThread;

        private final ZebraSE4710Device worker;

        /**
         * Cleared by each init, so a listener must be set after init to receive results.
         */
        private OnNewBsmkOnNewBarcodeScannedListener listener;

        @Override
        public synchronized Boolean isInited() {
            return worker.getState() == BarcodeDevice.State.Inited;
        }

        private BarcodeModelKScanner(BarcodeModelManager barcodeScanner) {
            BarcodeDevice driver = barcodeScanner.getDriver();

            if (!(driver instanceof ZebraSE4710Device)) {
                throw new IllegalArgumentException();
            }

            this.worker = (ZebraSE4710Device) driver;
        }

        @Override
        public synchronized boolean init() throws InterruptedException {
            // Unlike the other scanner, init is refused unless the driver is Uninited, so a second
            // init without uninit throws IllegalStateException.
            if (worker.getState() != BarcodeDevice.State.Uninited) {
                throw new IllegalStateException();
            }

            listener = null;

            boolean ok;
            if ((ok = worker.init())) {

                // The reader is started only when the driver initialised; it exits only when
                // pollResult is interrupted.
                scanThread = new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                ZebraSE4710Device.BarcodeResult bs = worker.pollResult();
                                if (bs != null) {
                                    // Reads the field afresh for each result, so a listener
                                    // swapped between results takes effect on the next one.
                                    OnNewBsmkOnNewBarcodeScannedListener listener = BarcodeModelKScanner.this.listener;
                                    if (listener != null) {
                                        listener.onNewBarcodeScanned(bs);
                                    }
                                }
                            } catch (InterruptedException e) {
                                if (LogUtil.isDebugEnabled()) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                    }
                };

                scanThread.start();
            }
            return ok;
        }

        @Override
        public boolean setParameter(int p1,int p2){
           // Passes both values to the driver unchecked and returns its result.
           return worker.setParameter(p1,p2);
        }


        @Override
        public synchronized void uninit() {
            Thread thread;
            // Clearing the reference means a later init starts with no reader; the driver is shut
            // down only if it still reports Inited.
            if (null != (thread = scanThread)) {
                thread.interrupt();
                scanThread = null;
            }
            if (isInited()) {
                worker.uninit();
            }
        }

        @Override
        public synchronized boolean startScan() {
            if (!isInited()) {
                throw new IllegalStateException();
            }

            worker.trigger();

            return true;
        }

        @Override
        public synchronized boolean stopScan() {
            if (!isInited()) {
                throw new IllegalStateException();
            }
            worker.untrigger();
            return true;
        }

        @Override
        public void setOnNewBsmUnknownOnNewBarcodeScannedListener(OnNewBsmkOnNewBarcodeScannedListener listener) {
            this.listener = listener;
        }

    }
}
