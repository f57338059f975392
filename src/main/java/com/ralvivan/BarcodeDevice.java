/*
 * Defines the contract each scanner back end follows: an init and uninit lifecycle reported
 * through State, trigger and untrigger to start and stop a scan, readBarcode to fetch the next
 * result, and the timing values that shape them.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;

public interface BarcodeDevice {
    void untrigger() throws java.lang.IllegalStateException;

    void trigger();

    ScanResult readBarcode() throws java.lang.InterruptedException;

    StBarcodeScanner.BarcodeScannerModel getModel();

    boolean init() throws java.lang.InterruptedException;

    void clearBuffer();

    int getMaxWaitTime();

    int getMinScanInterval();

    Settings getSettings();

    void uninit();

    State getState();

    public static interface ScanResult {
        byte[] copyBarcodeBytes();

        public static abstract class ResultFactory {
            private ResultFactory() {

            }

            /**
             * Wraps the given array without copying, so copyBarcodeBytes hands back that same
             * array and later changes to it show through.
             */
            public static ScanResult fromBytes(final byte[] barcodeBytes) {
                return new ScanResult() {
                    @Override
                    public byte[] copyBarcodeBytes() {
                        return barcodeBytes;
                    }
                };
            }
        }
    }

    public static interface Settings {
        int getMinScanInterval();

        void setMinScanInterval(int microsecond);

        int getMaxWaitTime();

        void setMaxWaitTime(int microsecond);

        int getWaitTimeAfterPowerOn();

        void setWaitTimeAfterPowerOn(int microsecond);
    }

    /**
     * Initing and Uniniting mark a lifecycle call in progress.
     */
    public static enum State {
        Initing,
        Inited,
        Uniniting,
        Uninited,
    }
}
