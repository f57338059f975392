package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.stub.PonMeter;
import com.ralvivan.stub.StandInModem;
import com.ralvivan.stub.TriggerPinBarcodeEngine;
import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.util.PtyAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The XML commands of OpenApiClient (through CommandXmlHelper) run on stand-in devices, meter, engine and modem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
public class OpenApiClientTest {
    private static final String HEAD = "<?xml version=\"1.0\"  encoding=\"GBK\"?><SERVICE><SERVICE_NAME>";

    private static String call(String method) {
        return CommandXmlHelper.executeXml("<SERVICE><CALL_METHOD>" + method + "</CALL_METHOD></SERVICE>");
    }

    private static String error(String cmd, int code, String reason) {
        return HEAD + cmd + "</SERVICE_NAME><OUTPUTDATAS><RESULTCODE>" + code + "</RESULTCODE><REASON>" + reason
                + "</REASON></OUTPUTDATAS></SERVICE>";
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        // usage reports go to a gatherer these tests have none of
        FunctionReporter.getInstance().reportQueue.clear();
    }

    @Test
    public void unknownPlatformUnknownCommandAndMalformedXml() {
        DeviceTestSupport.useProduct("no-such-product");
        assertEquals(error("<SERVICE><CALL_METHOD>getScanner</CALL_METHOD></SERVICE>", -6,
                "unknown platform,please update interface Jar"), call("getScanner"));

        DeviceTestSupport.useProduct("ST306B");
        assertEquals(error("reboot", -1, "unknown Cmd to excute"), call(" reboot "));
        assertEquals(error("unknown cmd", -1, "unknown Cmd to excute"),
                CommandXmlHelper.executeXml("<SERVICE><CALL_METHOD getLightData"));
    }

    @Test
    public void getScannerReadsTheEngine() throws Exception {
        // an ST908 with a trigger-pin engine (as BarcodeScannerTest)
        System.setProperty(DeviceRoot.PROPERTY, DeviceTestSupport.ROOT.getPath());
        android.os.SystemProperties.set("pt.label", "ST-T003");
        DeviceTestSupport.restartController();
        ProductConfig.HardwareProperties.reload();
        FakeDeviceShell.reset();
        clearStatic(StBarcodeScanner.class, "mSinglton");
        clearStatic(BarcodeScannerBase.class, "instance");
        clearStatic(BarcodeModelManager.class, "instance");
        DeviceController.getInstance().getBarcodeScannerHandle().getSession()
                .setModel(DeviceController.BarcodeConfig.BarcodeModel.MotorolaSE955);
        try (PtyAccess pty = new PtyAccess()) {
            File port = DeviceRoot.file(DeviceController.getInstance().getBarcodeScannerHandle().getPath());
            port.delete();
            Files.createSymbolicLink(port.toPath(), new File(pty.slavePath()).toPath());
            String pins = "/sys/devices/soc.0/xt_dev.68/";
            try (TriggerPinBarcodeEngine engine = new TriggerPinBarcodeEngine(pins + "xt_scan_en", pins + "xt_uart1_start", pty.out())) {
                try (FileOutputStream out = new FileOutputStream(DeviceRoot.file(TriggerPinBarcodeEngine.NEXT_BARCODE))) {
                    out.write("6901234567892".getBytes());
                }
                assertEquals(HEAD + "getScanner</SERVICE_NAME><OUTPUTDATAS><RESULTCODE>0</RESULTCODE><REASON></REASON>"
                        + "<RESULTS SETS=\"1\"><RESULT ROWS=\"1\" COLS=\"1\"><ROW ROWNUM=\"1\"><COL COLNUM=\"1\" "
                        + "PARAM_ID =\"scannerno\" PARAM_NAME=\"条形码\">6901234567892</COL></ROW></RESULT></RESULTS>"
                        + "</OUTPUTDATAS></SERVICE>", call("getScanner"));
                // nothing in view: the scan gives up and the command answers so
                assertEquals(error("getScanner", -2, "Barcode Cann't be found"), call("getScanner"));
            }
        }
    }

    @Test
    public void getLightDataReadsTheMeter() throws Exception {
        DeviceTestSupport.useProduct("ST306B");
        try (PtyPort port = new PtyPort(DeviceController.getInstance().getPonSerialPortPath())) {
            PonMeter meter = new PonMeter(port.in, port.out, false);
            meter.setPower(-18.5f);
            assertEquals(HEAD + "getLightData</SERVICE_NAME><OUTPUTDATAS><RESULTCODE>0</RESULTCODE><REASON></REASON>"
                    + "<RESULTS SETS=\"1\"><RESULT ROWS=\"1\" COLS=\"1\"><ROW ROWNUM=\"1\"><COL COLNUM=\"1\" "
                    + "PARAM_ID =\"light_power\" PARAM_NAME=\"光功率\">-18.50dBm</COL></ROW></RESULT></RESULTS>"
                    + "</OUTPUTDATAS></SERVICE>", call("getLightData"));
            assertTrue(!com.ralvivan.OpticalPowerHelper.getInstance().isInited()); // the meter is let go
            meter.close();
        } finally {
            StPonTest.getInstance().stop();
        }
    }

    @Test
    public void getAdslRateThenClose() throws Exception {
        DeviceTestSupport.useDevice("ST-4");
        XdslJobsBase.shutdown();
        XdslJobsBase.setStatic(ModemDriver.class, "instance", null);
        StandInModem modem = new StandInModem(StandInModem.Vendor.BROADCOM);
        try {
            System.setProperty("xdsl.modem.host", "127.0.0.1");
            System.setProperty("xdsl.modem.port", String.valueOf(modem.start()));
            System.setProperty("xdsl.local.ip", "127.0.0.1");
            String xml = call("getADSLRate");
            assertTrue(xml, xml.startsWith(HEAD + "getADSLRate</SERVICE_NAME><OUTPUTDATAS><RESULTCODE>0</RESULTCODE>"
                    + "<REASON>Succeed</REASON>"));
            // the current rate is the fast channel's (the fast downstream rate is set)
            assertTrue(xml, xml.contains("<COL COLNUM=\"1\" PARAM_ID =\"UPSPEED\" PARAM_NAME=\"当前上行速率\">1020 Kbps</COL>"));
            assertTrue(xml, xml.contains("PARAM_ID =\"MAXDWSPEED\" PARAM_NAME=\"最大下行速率\">24000 Kbps</COL>"));
            assertTrue(xml, xml.contains("PARAM_ID =\"UPSNR\" PARAM_NAME=\"当前上行噪声余度\">8.1dB</COL>"));
            assertTrue(xml.endsWith("</ROW></RESULT></RESULTS></OUTPUTDATAS></SERVICE>"));

            assertEquals(error("closeADSLRate", 0, "成功"), call("closeADSLRate"));
        } finally {
            if (StXdsl.getInstance().getState() != StXdsl.State.Stoped) {
                StXdsl.getInstance().stop();
            }
            modem.close();
        }
    }
}
