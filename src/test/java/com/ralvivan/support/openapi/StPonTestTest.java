package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.DeviceController;
import com.ralvivan.DeviceTestSupport;
import com.ralvivan.FunctionReporter;
import com.ralvivan.OpticalPowerHelper;
import com.ralvivan.PowerRange;
import com.ralvivan.PtyPort;
import com.ralvivan.stub.PonMeter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The built-in optical power meter of an ST306B (and an ST327), through StPonTest, over a pseudo-terminal to the PonMeter stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StPonTestTest {
    private PtyPort port;
    private PonMeter meter;

    @Before
    public void setUp() throws Exception {
        DeviceTestSupport.useProduct("ST306B");
        plugMeter(false);
    }

    private void plugMeter(boolean st327) throws Exception {
        port = new PtyPort(DeviceController.getInstance().getPonSerialPortPath());
        meter = new PonMeter(port.in, port.out, st327);
    }

    @After
    public void tearDown() throws Exception {
        StPonTest.getInstance().stop();
        meter.close();
        port.close();
        // no gatherer runs here: drop the usage reports the starts queued, as other tests count them
        Field queue = FunctionReporter.class.getDeclaredField("reportQueue");
        queue.setAccessible(true);
        ((Collection<?>) queue.get(FunctionReporter.getInstance())).clear();
    }

    @Test
    public void startReadsThePowerAtTheWavelength() throws Exception {
        meter.setPower(-18.5f);
        StPonTest pon = StPonTest.getInstance();
        assertTrue(Arrays.asList(pon.getSupportedWavelengths()).contains(StPonTest.WaveLength.WL1490nm));

        assertTrue(pon.start(StPonTest.WaveLength.WL1490nm));
        assertEquals(3, meter.getWaveLengthId());
        StPonTest.OpticalPower power = pon.getPower();
        assertSame(StPonTest.WaveLength.WL1490nm, power.getWaveLenth());
        assertEquals(-18.5, power.getPowerByDbm(), 1e-4);
        assertSame(PowerRange.Min70, OpticalPowerHelper.getInstance().getPowerRange());

        pon.stop();
        assertFalse(OpticalPowerHelper.getInstance().isInited());
        try {
            pon.getPower();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void startAtAnotherWavelengthReadsTheNewWavelength() throws Exception {
        StPonTest pon = StPonTest.getInstance();
        assertTrue(pon.start(StPonTest.WaveLength.WL1490nm));
        Thread.sleep(300); // the meter keeps sending 1490 nm readings meanwhile

        assertTrue(pon.start(StPonTest.WaveLength.WL1550nm));
        assertEquals(4, meter.getWaveLengthId());
        assertSame(StPonTest.WaveLength.WL1550nm, pon.getPower().getWaveLenth());
    }

    @Test
    public void meterAnsweringNakFailsTheStart() throws Exception {
        meter.setSupportedIds(3); // it measures 1490 nm only
        OpticalPowerHelper helper = OpticalPowerHelper.getInstance();
        helper.init();
        assertFalse(helper.setWaveLength(com.ralvivan.WaveLength.WL1625nm));
        helper.uninit();

        assertFalse(StPonTest.getInstance().start(StPonTest.WaveLength.WL1625nm));
        assertEquals(-1, meter.getWaveLengthId());
        assertFalse(helper.isInited());
    }

    @Test
    public void wavelength1577IsAskedByItsOwnId() throws Exception {
        meter.setSupportedIds(6); // a meter with 1577 nm but without 1625 nm
        meter.setPower(-7.25f);
        StPonTest pon = StPonTest.getInstance();
        assertTrue(pon.start(StPonTest.WaveLength.WL1577nm));
        assertEquals(6, meter.getWaveLengthId());
        assertSame(StPonTest.WaveLength.WL1577nm, pon.getPower().getWaveLenth());
        assertTrue(OpticalPowerHelper.getInstance().setWaveLength(com.ralvivan.WaveLength.WL1577nm));
    }

    @Test
    public void st327SelectsThePonFunctionAndReadsLongFrames() throws Exception {
        tearDown();
        DeviceTestSupport.useDevice("ST-4");
        plugMeter(true);
        meter.setPower(-3.5f);
        assertTrue(StPonTest.getInstance().start(StPonTest.WaveLength.WL1310nm));
        assertEquals(PonMeter.FUNCTION_PON, meter.getFunction());
        assertEquals(-3.5, StPonTest.getInstance().getPower().getPowerByDbm(), 1e-4);
    }
}
