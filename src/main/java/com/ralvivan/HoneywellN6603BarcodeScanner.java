/*
 * Drives a barcode decoder behind the BarcodeDevice interface with a small state machine. init
 * claims the scanner handle from DeviceController, runs a fixed sequence of decoder calls and
 * applies a per-symbology configuration; uninit undoes both. trigger submits a task that makes up
 * to two timed decode attempts, 500 ms and then 2500 ms, and puts at most one ScanResult on a
 * bounded queue, which readBarcode polls for up to 3000 ms. untrigger clears the keepGoing flag
 * read by the decoder listener and blocks until that task ends. The state, keepGoing and the queue
 * are shared between the synchronized caller methods and the submitted task.
 */
package com.ralvivan;

import com.hsm.barcode.h.d.f;
import com.hsm.barcode.h.d.g;
import com.hsm.barcode.h.k;
import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.LogUtils;
import com.ralvivan.support.util.SenterExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class HoneywellN6603BarcodeScanner implements BarcodeDevice {


    @Override
    public Settings getSettings() {
        return null;
    }

    private static final String TAG = "BarcodeScannerModuleWorkerHoneywellN6603";
    /**
     * The one decoder object for this scanner's lifetime, taken from the static a() when the
     * instance is built. init, uninit, the trigger task and configureSymbology all call into it,
     * so they all rely on this same reference.
     */
    private com.hsm.barcode.h decoder = com.hsm.barcode.h.a();

    /**
     * Set true by trigger and false by untrigger, both under the instance lock. It is read without
     * that lock by the listener callbacks below, which run whenever the decoder calls them.
     */
    private boolean keepGoing = false;
    /**
     * Registered with the decoder during init and again on every reconnect in the trigger task.
     * Both callbacks simply report the current keepGoing value, so calling untrigger makes them
     * start returning false.
     */
    private final com.hsm.barcode.h.f decoderListener = new com.hsm.barcode.h.f() {

        @Override
        public boolean a() {
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "decoderListener:onKeepGoingCallback:return " + keepGoing);
            return keepGoing;
        }

        @Override
        public boolean b() {
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "decoderListener:onMultiReadCallback:return " + keepGoing);
            return keepGoing;
        }
    };

    /**
     * Holds up to 1000 results in FIFO order, and the true argument makes blocked threads wait
     * their turn fairly. trigger, init, uninit and clearBuffer empty it, so a reader only sees
     * results from the latest scan.
     */
    private final ArrayBlockingQueue<ScanResult> receivedData = new ArrayBlockingQueue<ScanResult>(1000, true);

    /**
     * Moves Uninited to Initing to Inited in init, and through Uniniting back to Uninited in
     * uninit or on a failed init. readBarcode rejects only Uninited.
     */
    private State state = State.Uninited;

    /**
     * Package-private, so instances can only be created from inside com.ralvivan.
     */
    HoneywellN6603BarcodeScanner() {
    }

    @Override
    public synchronized boolean init() throws InterruptedException {
        boolean ret = false;
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "init");

        // Only a fresh or fully uninitialised scanner may be initialised, so a second init without
        // an uninit in between throws instead of returning false.
        if (getState() != State.Uninited) {
            if (LogUtil.isDebugEnabled())
                LogUtil.error(TAG, "init:State", getState());
            throw new IllegalStateException();
        }

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "init");

        // obtain() returns the set of function types that collide with the claim. A non-empty set
        // makes init log it and return false without touching the decoder, the queue or state, and
        // with nothing to release.
        Set<DeviceController.FunctionType> collision = DeviceController.getInstance().getBarcodeScannerHandle().obtain();
        if (collision.size() != 0) {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(TAG, "obtainOrCollision:" + collision);
            }
        } else {
            // Initing is set before any decoder call, so getState shows the work in progress.
            // Clearing the queue drops results left from an earlier session.
            state = State.Initing;
            receivedData.clear();

            try {
                try {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "init: connectDecoderLibrary pre");
                    // These four decoder calls and configureSymbologies form the setup sequence.
                    // The trigger task repeats exactly the same sequence when it recovers from an
                    // error, so any change here has to be made there too.
                    decoder.b();
                    // Registers the listener so the decoder can query keepGoing through its two
                    // callbacks.
                    decoder.a(decoderListener);
                    decoder.L();
                    decoder.e();
                    // configure symbologies enable/disable etc
                    configureSymbologies();
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "init: connectDecoderLibrary pst");
                    // ret becomes true only after every setup step has returned without throwing.
                    // configureSymbology swallows its own decoder errors, so a rejected symbology
                    // setting does not make init fail.
                    ret = true;
                } catch (com.hsm.barcode.h.e e) {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "init: connectDecoderLibrary pst");
                    e.printStackTrace();
                }
            } finally {
                // The finally block also runs when an unchecked exception escapes, such as the
                // IllegalArgumentException from toFlagSet. Since ret is still false then, the
                // decoder call d(), the handle release and the return to Uninited always undo a
                // partial init, and init can be tried again.
                if (ret) {
                    state = State.Inited;
                } else {
                    try {
                        // d() is wrapped separately so its failure cannot skip the handle release
                        // below it.
                        decoder.d();
                    } catch (com.hsm.barcode.h.e e) {
                        e.printStackTrace();
                    }
                    DeviceController.getInstance().getBarcodeScannerHandle().release();
                    state = State.Uninited;
                }
            }
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "init:" + ret);
        }
        // false means either a collision or a failed setup. In both cases state is Uninited again.
        return ret;
    }

    @Override
    public synchronized void uninit() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "uninit");
        // untrigger runs first and waits for any scan task to end, so the task is not still
        // calling the decoder when d() runs below.
        untrigger();
        // A second uninit, or one on a scanner that never initialised, only runs untrigger and
        // changes nothing else.
        if (state != State.Uninited) {
            state = State.Uniniting;
            receivedData.clear();
            try {
                decoder.d();
            } catch (com.hsm.barcode.h.e e) {
                e.printStackTrace();
            }
            // Releases the handle that init obtained, so another holder can now claim the scanner.
            DeviceController.getInstance().getBarcodeScannerHandle().release();
            state = State.Uninited;
        }
    }

    @Override
    public synchronized void trigger() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "trig:pre");
        // keepGoing is set before the task is submitted, so the listener callbacks return true
        // from the first decode attempt on.
        keepGoing = true;
        // Clears results from earlier triggers, so the next readBarcode returns only this scan's
        // result.
        receivedData.clear();

        // The returned Future is stored so that untrigger can block until this scan has ended.
        triggerTask = SenterExecutor.submit(new Runnable() {
            // Two attempts whose timeouts add up to 3000 ms, the same as getMaxWaitTime and the
            // readBarcode poll timeout.
            private final int[] waitTimes = new int[]{500, 2500};

            @Override
            public void run() {
                // One result holder per task, filled by the decode call and reused across both
                // attempts.
                com.hsm.barcode.h.b dr = new com.hsm.barcode.h.b();

                main:
                for (int i = 0, n = waitTimes.length; i < n; i++) {
                    try {
                        // Passes the current wait time and dr. A normal return counts as a decode,
                        // and any problem arrives as the h.e exception handled below.
                        decoder.a(waitTimes[i], dr);
                        if (LogUtil.isDebugEnabled())
                            LogUtil.error(TAG, "waitForDecodeTwo" + dr);
                        // Uses d() when it is non-null, and otherwise the bytes of c(). The return
                        // ends the task, so each trigger queues at most one result.
                        receivedData.add(ScanResult.ResultFactory.fromBytes(dr.d() != null ? dr.d() : dr.c().getBytes()));
                        return;
                    } catch (com.hsm.barcode.h.e e) {
                        e.printStackTrace();
                        // The result code from the exception decides between reconnecting, moving
                        // on to the next wait time, or stopping.
                        switch (e.a()) {
                            case RESULT_ERR_UNSUPPORTED_IQ_BARCODE:
                            case RESULT_ERR_DRIVER:
                            case RESULT_ERR_PARAMETER:
                            case RESULT_ERR_EXCEPTION:
                            case RESULT_ERR_NOTRIGGER:
                            case RESULT_ERR_UNSUPPORTED:
                            case RESULT_INITIALIZE:
                            case RESULT_ERR_THREAD:
                            case RESULT_ERR_NORESPONSE:
                            case RESULT_ERR_NOTCONNECTED:
                            case RESULT_ERR_NOIMAGE:
                            case RESULT_ERR_EXMFILE_INVALID:
                            case RESULT_ERR_WRONGRESULTSTRUCT:
                            case RESULT_ERR_SMARTIMAGETOOLARGE:
                            case RESULT_ERR_BADREGION:
                            case RESULT_ERR_LOAD_EXMFILE:
                            case RESULT_ERR_ENGINEBUSY:
                            case RESULT_ERR_MEMORY:
                            case RESULT_ERR_MISSING_EXMSECTION:
                            case RESULT_ERR_PROCESSING_EXMSECTION:
                            case RESULT_ERR_BADSMARTIMAGE:
                                // reconnect the decoder and try again
                                try {
                                    decoder.b();
                                    decoder.a(decoderListener);
                                    decoder.L();
                                    decoder.e();
                                    configureSymbologies();
                                } catch (com.hsm.barcode.h.e e2) {
                                    e2.printStackTrace();
                                }
                                // The loop then continues. After the 500 ms attempt it retries
                                // with 2500 ms, and after the second attempt it ends with nothing
                                // queued.
                                break;
                            // These codes end only the current attempt, so a 500 ms no-decode
                            // simply moves on to the 2500 ms attempt.
                            case RESULT_ERR_NODECODE:
                            case RESULT_SUCCESS:
                            case RESULT_ERR_NODATA:
                            case RESULT_ERR_TOO_MUCH_INTERPOLATION:
                                break;
                            case RESULT_ERR_CANCEL:
                                LogUtil.verbose(TAG, "RESULT_ERR_CANCEL,so stop scan and return");
                                // A labelled break leaves the for loop at once, so no further
                                // attempt runs and nothing is queued.
                                break main;
                            default:
                                // Unlisted codes are logged, and the loop then moves on to the
                                // next wait time as with a no-decode.
                                LogUtils.logError(TAG, "unsuppported result id:" + e.a());
                                break;
                        }
                        continue;
                    }

                }
            }
        });
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "trig:pst");
    }

    @Override
    public int getMinScanInterval() {
        return 0;
    }

    @Override
    public int getMaxWaitTime() {
        // Matches the 500 + 2500 ms attempt budget of the trigger task and the poll timeout in
        // readBarcode.
        return 3000;
    }

    @Override
    public synchronized void untrigger() {
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "untrig:pre");
        // From now on the listener callbacks report false to the decoder.
        keepGoing = false;

        if (triggerTask != null) {
            // Thread.interrupted() reads and clears the caller's interrupt flag, so that get() can
            // actually block. The saved value is restored in the finally block.
            boolean isCurrentThreadInterrupted = Thread.interrupted();
            try {
                while (true) {
                    try {
                        // Blocks until the submitted task's run returns, whether after a result, a
                        // cancel code, or both attempts.
                        triggerTask.get();
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The interrupt is remembered instead of ending the wait, and the loop
                        // calls get() again so untrigger still returns only after the task has
                        // finished.
                        isCurrentThreadInterrupted = true;
                    } catch (ExecutionException e) {
                        // The task itself threw an exception; it has ended, so there is nothing
                        // left to wait for.
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        if (LogUtil.isDebugEnabled())
                            LogUtil.error(TAG, "untrig:exception:");
                        e.printStackTrace();
                    }
                }
            } finally {
                // Restores the interrupt that was cleared or caught above, so the caller still
                // sees it after untrigger returns.
                if (isCurrentThreadInterrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "untrig:pst");
    }

    Future<?> pendingTask;

    /**
     * The Future of the latest trigger task. It stays null until the first trigger, and untrigger
     * waits on it.
     */
    Future triggerTask;

    @Override
    public ScanResult readBarcode() throws InterruptedException {
        // Only Uninited is refused. During Initing or Uniniting the poll below still runs.
        if (getState() == State.Uninited) {
            throw new IllegalStateException();
        }
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "getBarcodeValue:pre");
        // Waits up to 3000 ms for the trigger task. For example, if the 500 ms attempt fails and
        // the second attempt decodes after about 1300 ms more, the result arrives at about 1800
        // ms. If neither attempt decodes, null comes back at 3000 ms.
        ScanResult bl = receivedData.poll(3000L, TimeUnit.MILLISECONDS);
        if (bl != null && LogUtil.isDebugEnabled()) {
            LogUtil.verbose(TAG, "mReceivedData.poll:" + bl);
        }
        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(TAG, "getBarcodeValue:pst");
        // null means no result was queued within the 3000 ms.
        return bl == null ? null : bl;
    }

    @Override
    public final synchronized void clearBuffer() {
        // Synchronized like trigger and uninit, so it cannot interleave with their own
        // clear-and-start steps.
        receivedData.clear();
    }

    @Override
    public synchronized State getState() {
        // Read under the same lock that init and uninit hold while they change state.
        return state;
    }

    @Override
    public StBarcodeScanner.BarcodeScannerModel getModel() {
        return StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown;
    }


    /**
     * Called from init and from the trigger task's recovery path. For each symbology it passes a
     * mask array, a flag array and a min and max length to configureSymbology. Some entries list
     * only SYM_MASK_FLAGS in the mask array and the rest list min, max and flags. One failing
     * symbology is printed and the remaining entries are still applied.
     */
    void configureSymbologies() {
        // AZTEC    : enabled, 1...3832 length
        configureSymbology(g.SYM_AZTEC, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS}, 1, 3832);
        configureSymbology(g.SYM_CODABAR, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS}, 2, 60);
        configureSymbology(g.SYM_CODE11, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 4, 80);
        // CODE128  : enabled, check digit
        configureSymbology(g.SYM_CODE128, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 0, 80);
        // CODE39   : enabled, check digit
        configureSymbology(g.SYM_CODE39, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 2, 48);
        // CODE93   : enabled, check digit
        configureSymbology(g.SYM_CODE93, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 0, 80);
        configureSymbology(g.SYM_COMPOSITE, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 300);
        configureSymbology(g.SYM_DATAMATRIX, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 3166);
        configureSymbology(g.SYM_DATAMATRIX, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 3166);
        // EAN-8    : enabled, check digit
        configureSymbology(g.SYM_EAN8, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 3166);
        // EAN-13   : enabled, check digit
        configureSymbology(g.SYM_EAN13, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 3166);
        // INT25    : enabled, 4..80
        configureSymbology(g.SYM_INT25, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 4, 80);
        // MAXICODE : enabled, 1...150
        configureSymbology(g.SYM_MAXICODE, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 150);
        // MICROPDF : enabled, 1...2750
        configureSymbology(g.SYM_MICROPDF, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 2750);
        configureSymbology(g.SYM_PDF417, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 2750);
        // POSTNET  : enabled, check digit
        configureSymbology(g.SYM_POSTNET, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 2750);
        // QRCODE   : enabled, 1...7089
        configureSymbology(g.SYM_QR, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 7089);
        configureSymbology(g.SYM_RSS, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYMBOLOGY_ENABLE, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_CHECK_ENABLE}, 1, 80);
        // UPC-A    : enabled, check digit, transmit number system
        configureSymbology(g.SYM_UPCA, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        // UPC-E0   : enabled, check digit, transmit number system
        configureSymbology(g.SYM_UPCE0, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        // UPC-E1   : enabled, check digit, transmit number system
        configureSymbology(g.SYM_UPCE1, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        // ISBT     : enabled, check digit, transmit number system
        configureSymbology(g.SYM_ISBT, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        configureSymbology(g.SYM_BPO, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        configureSymbology(g.SYM_CANPOST, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        configureSymbology(g.SYM_AUSPOST, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 80);
        configureSymbology(g.SYM_IATA25, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 80);
        configureSymbology(g.SYM_CODABLOCK, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 0, 2048);
        configureSymbology(g.SYM_JAPOST, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 0, 2048);
        configureSymbology(g.SYM_PLANET, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 0, 2048);
        configureSymbology(g.SYM_DUTCHPOST, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 0, 2048);
        configureSymbology(g.SYM_MSI, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);
        configureSymbology(g.SYM_TLCODE39, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);
        configureSymbology(g.SYM_TRIOPTIC, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);
        configureSymbology(g.SYM_CODE32, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);
        configureSymbology(g.SYM_STRT25, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);
        // MATRIX25 : enabled, 4...80
        configureSymbology(g.SYM_MATRIX25, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 80);
        // CHINA PST   : enabled, 4...80
        configureSymbology(g.SYM_CHINAPOST, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 80);
        // KOREAPOST   : enabled, 4...48
        configureSymbology(g.SYM_KOREAPOST, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 4, 48);

        configureSymbology(g.SYM_TELEPEN, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 60);

        configureSymbology(g.SYM_COUPONCODE, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 60);
        configureSymbology(g.SYM_USPS4CB, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 60);
        configureSymbology(g.SYM_IDTAG, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 60);

        configureSymbology(g.SYM_GS1_128, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 0, 80);
        configureSymbology(g.SYM_HANXIN, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 6000);
        configureSymbology(g.SYM_GRIDMATRIX, new f.a[]{f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_MAX_LEN, f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 2751);
        configureSymbology(g.SYM_US_POSTALS1, new f.a[]{f.a.SYM_MASK_FLAGS}, new f.a[]{f.a.SYMBOLOGY_ENABLE, f.a.SYMBOLOGY_CHECK_ENABLE, f.a.SYM_MASK_MIN_LEN, f.a.SYM_MASK_FLAGS, f.a.SYMBOLOGY_NUM_SYS_TRANSMIT}, 1, 2751);
    }

    /**
     * Builds a k from the symbology id, both arrays turned into sets, and the two lengths, then
     * hands it to the decoder's c(). Decoder errors are printed and swallowed, but an
     * IllegalArgumentException from toFlagSet propagates to the caller.
     */
    void configureSymbology(g symbologyID, f.a[] mask, f.a[] flags, int minLength, int maxLength) {
        k symConfig = new k(symbologyID, toFlagSet(mask), toFlagSet(flags), minLength, maxLength);
        try {
            decoder.c(symConfig);
        } catch (com.hsm.barcode.h.e e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array into a set, so duplicate entries collapse to one and an empty array gives
     * an empty set. A null entry throws IllegalArgumentException before any flag is added.
     */
    HashSet<f.a> toFlagSet(f.a[] flags) {
        HashSet<f.a> ret = new HashSet<f.a>();
        for (f.a flag : flags) {
            if (flag == null) {
                throw new IllegalArgumentException();
            }
            ret.add(flag);
        }
        return ret;
    }


}
