/*
 * Maps each supported scanner model to the BarcodeDevice that drives it and hands out one cached
 * instance per constant. Most constants pass a ready AbstractBarcodeDevice, built when the enum is
 * first loaded, with power-on wait, read timeout and scan spacing in milliseconds. Zebra4710 and
 * HoneywellN6603 pass a Callable instead, so their device is created only on the first getDevice
 * call. A few constants change behavior, such as a short pause after untrigger or a device that
 * answers trigger with fixed bytes instead of using the handle.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StBarcodeScanner;

import java.util.concurrent.Callable;

public enum BarcodeModelType {

    CompatibleTrigPin(new AbstractBarcodeDevice(400, 3000, 75) {
    }),
    Test(new AbstractBarcodeDevice(100, 3000, 75) {
        @Override
        public StBarcodeScanner.BarcodeScannerModel getModel() {
            return null;
        }
    }),
    MotorolaSE655(new AbstractBarcodeDevice(0, 3000, 85) {
    }),
    MotorolaSE955(new AbstractBarcodeDevice(7, 3000, 2) {
    }),
    ZebraEm1350(new AbstractBarcodeDevice(110, 3000, 2) {
    }),
    Zebra4710(new Callable<BarcodeDevice>() {
        @Override
        public BarcodeDevice call() throws Exception {
            return getDevice();
        }

        public BarcodeDevice getDevice() {
            return new ZebraSE4710Device(3, 3000, 5);
        }
    }),
    HoneywellN4313(new AbstractBarcodeDevice(285, 3000, 3) {
    }),
    HoneywellN3680(new AbstractBarcodeDevice(3, 3000, 5) {
    }),
    HoneywellN6603(new Callable<BarcodeDevice>() {
        @Override
        public BarcodeDevice call() throws Exception {
            return getDevice();
        }

        public BarcodeDevice getDevice() {
            return new HoneywellN6603BarcodeScanner();
        }
    }),
    /**
     * After stopping the scan, waits 5 ms before untrigger returns.
     */
    NewLandEm3096(new AbstractBarcodeDevice(3, 3000, 3) {
        @Override
        public void untrigger() {
            super.untrigger();
            SystemClock.sleep(5);
        }
    }),
    NewLandEm3070(new AbstractBarcodeDevice(400, 3000, 75) {
        @Override
        public void untrigger() {
            super.untrigger();
            SystemClock.sleep(5);
        }
    }),
    MindeoUe966(new AbstractBarcodeDevice(400, 3000, 75) {
    }),
    /**
     * trigger and untrigger only flip a flag; readBarcode checks that flag once a second, consumes
     * it and returns the same fixed bytes each time, with no timeout.
     */
    St908NoSelected(new AbstractBarcodeDevice(2, 3000, 2) {
        private boolean triggered = false;

        @Override
        public void trigger() {
            this.triggered = true;
        }

        @Override
        public void untrigger() {
            this.triggered = false;
        }

        @Override
        public BarcodeDevice.ScanResult readBarcode() throws InterruptedException {
            while (!this.triggered)
                Thread.sleep(1000);
            this.triggered = false;
            return ScanResult.ResultFactory.fromBytes("0000000".getBytes());
        }
    }),;
    /**
     * Filled by the first successful getDevice call and reused afterwards.
     */
    private BarcodeDevice cachedDevice = null;
    private final java.util.concurrent.Callable<BarcodeDevice> deviceGetter;

    /**
     * Adapts an already built device to the Callable form so both kinds of constant share one
     * lookup path.
     */
    BarcodeModelType(final BarcodeDevice barcodeDevice) {
        this(new Callable<BarcodeDevice>() {
            @Override
            public BarcodeDevice call() throws Exception {
                return getDevice();
            }

            public BarcodeDevice getDevice() {
                return barcodeDevice;
            }
        });
    }

    BarcodeModelType(java.util.concurrent.Callable<BarcodeDevice> barcodeDeviceGetter) {
        this.deviceGetter = barcodeDeviceGetter;
    }

    /**
     * If the getter throws, nothing is cached and IllegalStateException is raised, so a later call
     * tries again.
     */
    BarcodeDevice getDevice() {
        if (this.cachedDevice == null) {
            try {
                this.cachedDevice = this.deviceGetter.call();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
        }
        return this.cachedDevice;
    }
}
