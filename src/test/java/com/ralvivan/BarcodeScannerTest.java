package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController.BarcodeConfig.BarcodeModel;
import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.stub.TriggerPinBarcodeEngine;
import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelK;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownBarcode;
import com.ralvivan.support.openapi.StBarcodeScanner.BarcodeScannerModelUnknown.BsmUnknownOnNewBarcodeScannedListener;
import com.ralvivan.support.util.PtyAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * StBarcodeScanner through each engine driver to its stand-in engine, on an ST908 (pt.label ST-T003), whose
 * barcode engine is chosen by the model kept in the device's mode store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarcodeScannerTest {
    private static final String PINS = "/sys/devices/soc.0/xt_dev.68/";
    private static final String SCAN_POWER = PINS + "xt_scan_en";
    private static final String SCAN_TRIGGER = PINS + "xt_uart1_start";

    private PtyAccess pty;
    private TriggerPinBarcodeEngine engine;

    @Before
    public void setUp() throws Exception {
        // an ST908; the root is not emptied, as its GPIO pins keep the files they opened when their class loaded
        System.setProperty(DeviceRoot.PROPERTY, DeviceTestSupport.ROOT.getPath());
        android.os.SystemProperties.set("pt.label", "ST-T003");
        DeviceTestSupport.restartController();
        ProductConfig.HardwareProperties.reload();
        FakeDeviceShell.reset();
        clearStatic(StBarcodeScanner.class, "mSinglton");
        clearStatic(BarcodeScannerBase.class, "instance");
        clearStatic(BarcodeModelManager.class, "instance");
        new File(DeviceRoot.path(TriggerPinBarcodeEngine.NEXT_BARCODE)).delete();
    }

    @After
    public void tearDown() {
        // scans are reported to a gatherer this test has none of: leave no report queued for other tests
        FunctionReporter.getInstance().reportQueue.clear();
        if (engine != null) {
            engine.close();
        }
        if (pty != null) {
            pty.close();
        }
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void useModel(BarcodeModel model) throws IOException {
        DeviceController.getInstance().getBarcodeScannerHandle().getSession().setModel(model);
    }

    private static void engineSees(String devicePath, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(DeviceRoot.file(devicePath))) {
            out.write(content);
        }
    }

    /** a trigger-pin engine behind the barcode port (a pseudo-terminal linked at the port's device path) */
    private void triggerPinEngine(BarcodeModel model) throws IOException {
        useModel(model);
        pty = new PtyAccess();
        File port = DeviceRoot.file(DeviceController.getInstance().getBarcodeScannerHandle().getPath());
        port.delete();
        Files.createSymbolicLink(port.toPath(), new File(pty.slavePath()).toPath());
        engine = new TriggerPinBarcodeEngine(SCAN_POWER, SCAN_TRIGGER, pty.out());
    }

    @Test
    public void scanReadsTheTriggerPinEngineWithoutCrLf() throws Exception {
        triggerPinEngine(BarcodeModel.MotorolaSE955);
        engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, "6901234567892".getBytes());

        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        assertEquals(StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown, scanner.getBarcodeScannerModel());
        assertEquals("6901234567892", scanner.scan());
        assertFalse(scanner.isInited());
    }

    @Test
    public void noScannerOnAnUnknownPlatform() {
        android.os.SystemProperties.set("pt.label", "ST-X9");
        DeviceTestSupport.restartController();
        assertNull(StBarcodeScanner.getInstance());
    }

    @Test
    public void scanWithNoCodeInViewGivesNullAfterItsWaitAndLeavesTheNextCodeToTheListener() throws Exception {
        triggerPinEngine(BarcodeModel.HoneywellN3680);

        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        long start = System.nanoTime();
        assertNull(scanner.scan());
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(2900));
        assertFalse(scanner.isInited());

        final BlockingQueue<String> codes = new ArrayBlockingQueue<String>(2);
        assertTrue(scanner.init());
        try {
            scanner.setOnBarcodeScannedLisener(new BsmUnknownOnNewBarcodeScannedListener() {
                @Override
                public void onNewBarcodeScanned(BsmUnknownBarcode barcode) {
                    codes.add(new String(barcode.getBarcodeBytes()));
                }
            });
            engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, "C-3".getBytes());
            scanner.trigScan();
            assertEquals("C-3\r\n", codes.poll(3, TimeUnit.SECONDS));
        } finally {
            scanner.uninit();
        }
    }

    @Test
    public void continuousScanDeliversEachCodeToTheListener() throws Exception {
        triggerPinEngine(BarcodeModel.NewLandEm3096);
        final BlockingQueue<String> codes = new ArrayBlockingQueue<String>(4);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();

        assertTrue(scanner.init());
        try {
            assertTrue(scanner.isInited());
            scanner.setOnBarcodeScannedLisener(new BsmUnknownOnNewBarcodeScannedListener() {
                @Override
                public void onNewBarcodeScanned(BsmUnknownBarcode barcode) {
                    codes.add(new String(barcode.getBarcodeBytes()));
                }
            });
            for (String code : new String[]{"A-1", "B-2"}) {
                engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, code.getBytes());
                scanner.trigScan();
                assertEquals(code + "\r\n", codes.poll(3, TimeUnit.SECONDS));
                scanner.stopScan();
            }
        } finally {
            scanner.uninit();
        }
        assertFalse(scanner.isInited());
    }

    @Test
    public void honeywellDecodesOnlyWhatItsSymbologySettingsAllow() throws Exception {
        useModel(BarcodeModel.HoneywellN6603);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();

        // CODE39 is set to 2..48 characters in init()
        engineSees("/hsm/next_barcode", ("SYM_CODE39:" + new String(new char[49]).replace('\0', 'X')).getBytes());
        assertNull(scanner.scan());

        engineSees("/hsm/next_barcode", "SYM_QR:https://example.org/n6603".getBytes());
        assertEquals("https://example.org/n6603", scanner.scan());
        assertFalse(DeviceController.getInstance().getBarcodeScannerHandle().isObtainedHere());
    }

    @Test
    public void zebraSetsParametersAndDeliversCodeWithDecodedImage() throws Exception {
        useModel(BarcodeModel.ZebraSE4710);
        StBarcodeScanner scanner = StBarcodeScanner.getInstance();
        assertEquals(StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelK, scanner.getBarcodeScannerModel());
        assertSame(scanner, StBarcodeScanner.getInstance(StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelK));
        BarcodeScannerModelK zebra = scanner.getBarcodeScannerInterfaceAs(BarcodeScannerModelK.class);

        assertTrue(zebra.init());
        try {
            assertTrue(zebra.setParameter(0x8A, 1));
            assertFalse(zebra.setParameter(0x8A, 0x1FF));

            final BlockingQueue<BarcodeScannerModelK.BsmkBarcode> codes = new ArrayBlockingQueue<BarcodeScannerModelK.BsmkBarcode>(2);
            zebra.setOnNewBsmUnknownOnNewBarcodeScannedListener(new BarcodeScannerModelK.OnNewBsmkOnNewBarcodeScannedListener() {
                @Override
                public void onNewBarcodeScanned(BarcodeScannerModelK.BsmkBarcode barcode) {
                    codes.add(barcode);
                }
            });
            byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
            engineSees("/zebra/next_image", image);
            engineSees("/zebra/next_barcode", "SE4710-0042".getBytes());
            assertTrue(zebra.startScan());

            BarcodeScannerModelK.BsmkBarcode code = codes.poll(3, TimeUnit.SECONDS);
            assertNotNull(code);
            assertEquals("SE4710-0042", new String(code.getBarcodeBytes()));
            assertTrue(code.isDecodedImageAttached());
            assertArrayEquals(image, code.getDecodedImage());
            assertTrue(zebra.stopScan());
        } finally {
            zebra.uninit();
        }
        assertFalse(zebra.isInited());
    }

    @Test
    public void scanFailsWhileAnotherAppHoldsAConflictingFunction() throws Exception {
        triggerPinEngine(BarcodeModel.MotorolaSE955);
        engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, "123".getBytes());
        // another process powers the printer: it holds the printer's power lock
        ProcessLock printerOfAnotherApp = ProcessLock.createSocketLock("FunctionPowerStatementFlag.Printer");
        printerOfAnotherApp.lock();
        try {
            StBarcodeScanner scanner = StBarcodeScanner.getInstance();
            assertNull(scanner.scan());
            assertFalse(scanner.isInited());
            assertFalse(DeviceController.getInstance().getBarcodeScannerHandle().isObtainedHere());
        } finally {
            printerOfAnotherApp.unlock();
        }
        assertEquals("123", StBarcodeScanner.getInstance().scan());
    }

    @Test
    public void delayedPowerDownServiceKeepsTheEnginePoweredAfterUninit() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        BarcodeDelayPowerDown.DelayPowerDownServer server = BarcodeDelayPowerDown.DelayPowerDownServer.create(
                new BarcodeDelayPowerDown.DelayPowerDownServer.Callback() {
                    private boolean powered;

                    @Override
                    public Boolean isPowerOn() {
                        return powered;
                    }

                    @Override
                    public void notifyPoweredDown() {
                        powered = false;
                    }

                    @Override
                    public void notifyPoweredOn() {
                        powered = true;
                    }

                    @Override
                    public void notifyPowerDownDelay() {
                        calls.add("delay");
                    }

                    @Override
                    public void notifyPowerDownDelayCancel() {
                        calls.add("cancel");
                    }

                    @Override
                    public Integer setPowerDownDelayTimeByMs(Integer timeoutByMs) {
                        return timeoutByMs;
                    }

                    @Override
                    public Integer getVersion(Integer clientVersion) {
                        return 1;
                    }

                    @Override
                    public Boolean cancelPowerDownDelayAndGetPowerOn() {
                        calls.add("cancelAndGetPowerOn");
                        return powered;
                    }
                });
        triggerPinEngine(BarcodeModel.MotorolaSE955);
        // no service: uninit powers the engine off at once
        engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, "41".getBytes());
        assertEquals("41", StBarcodeScanner.getInstance().scan());
        assertTrue(new String(Files.readAllBytes(DeviceRoot.file(SCAN_POWER).toPath())).trim().endsWith("0"));

        server.start();
        try {
            BarcodeDelayPowerDown.DelayPowerDownClientFacade facade = BarcodeDelayPowerDown.DelayPowerDownClientFacade.getInstance();
            long deadline = System.currentTimeMillis() + 5000;
            while (facade.getVersion() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(Integer.valueOf(1), facade.getVersion());

            engineSees(TriggerPinBarcodeEngine.NEXT_BARCODE, "42".getBytes());
            assertEquals("42", StBarcodeScanner.getInstance().scan());

            assertEquals(java.util.Arrays.asList("cancelAndGetPowerOn", "delay"), calls);
            String power = new String(Files.readAllBytes(DeviceRoot.file(SCAN_POWER).toPath())).trim();
            assertTrue(power.endsWith("1"));
        } finally {
            server.stop();
        }
    }
}
