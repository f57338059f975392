package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.stub.StandInModem;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.openapi.StXdsl.Config.ConfigType;
import com.ralvivan.support.openapi.StXdsl.ErrorStats.ErrorStatsType;
import com.ralvivan.support.openapi.StXdsl.PhyParams.PhyParamsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * StXdsl from start to stop on a stand-in device (ST327) and the stand-in modem of each vendor: NIC up with the
 * modem-side address, vendor detection, polling, the public reads, an operation through PhyServerOpr, NIC restored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
public class XdslStartStopTest {

	private StandInModem modem;
	private FakeDeviceShell device;

	@Before
	public void setUp() throws Exception {
		device = DeviceTestSupport.useDevice("ST-4");
		XdslJobsBase.shutdown();
		XdslJobsBase.setStatic(ModemDriver.class, "instance", null);
	}

	@After
	public void tearDown() {
		if (StXdsl.getInstance().getState() != StXdsl.State.Stoped) {
			StXdsl.getInstance().stop();
		}
		if (modem != null) {
			modem.close();
		}
	}

	private StXdsl start(StandInModem.Vendor vendor) throws Exception {
		modem = new StandInModem(vendor);
		int port = modem.start();
		System.setProperty("xdsl.modem.host", "127.0.0.1");
		System.setProperty("xdsl.modem.port", String.valueOf(port));
		System.setProperty("xdsl.local.ip", "127.0.0.1");
		final StXdsl xdsl = StXdsl.getInstance();
		assertEquals(StXdsl.State.Stoped, xdsl.getState());
		assertFalse(xdsl.isActived());
		final boolean[] started = new boolean[1];
		Thread t = new Thread(() -> {
			try {
				started[0] = xdsl.start();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		t.start();
		XdslJobsBase.await("Starting", 10000, () -> xdsl.getState() == StXdsl.State.Starting);
		t.join(90000);
		assertTrue(started[0]);
		assertEquals(StXdsl.State.Running, xdsl.getState());
		assertTrue(device.isEth0Present());
		assertEquals("127.0.0.1", device.getEth0Ip());
		assertTrue(xdsl.isActived());
		return xdsl;
	}

	private void stop(StXdsl xdsl) throws Exception {
		xdsl.stop();
		assertEquals(StXdsl.State.Stoped, xdsl.getState());
		XdslJobsBase.await("NIC powered off again", 10000, () -> !device.isEth0Present());
		// the server is stopped on a thread of its own; it is done when PhyServerOpr lets go of it
		XdslJobsBase.await("modem server stopped", 20000, () -> PhyServerOpr.activeOpr == null && !modem.isConnected());
		Thread.sleep(500);
	}

	private static Bundle pvcChange(String name, String vpi, String vci) {
		return XdslJobsBase.pvcChange(name, vpi, vci);
	}

	@Test
	public void broadcom() throws Exception {
		StXdsl xdsl = start(StandInModem.Vendor.BROADCOM);
		assertEquals("ADSL2+", xdsl.getConfig().getData(ConfigType.ConnStandard));
		assertEquals("24000 Kbps", xdsl.getPhyParams().getData(PhyParamsType.MaxSpeedDw));
		assertEquals("8.1dB", xdsl.getPhyParams().getData(PhyParamsType.SNRMarginUp));
		assertEquals("3", xdsl.getErrorStats().getData(ErrorStatsType.CrcDw));
		assertEquals(512, XdslManager.getInstance().getData(DataKind.ChannelBits).size());
		assertTrue(PhyServerOpr.getInstance(null).execute(pvcChange("aal5-1", "0", "100")));
		assertEquals("0/100", modem.getPvcs().get(0));
		stop(xdsl);
		assertTrue(modem.getCommands().contains("quit"));
	}

	@Test
	public void vdsl() throws Exception {
		StXdsl xdsl = start(StandInModem.Vendor.BROADCOM_VD);
		assertEquals("VDSL2 Annex B", xdsl.getConfig().getData(ConfigType.ConnStandard));
		assertEquals("100000 Kbps", xdsl.getPhyParams().getData(PhyParamsType.FastChannelRateDw));
		assertEquals("17", xdsl.getErrorStats().getData(ErrorStatsType.FecDw));
		List<Bundle> snr = XdslManager.getInstance().getData(DataKind.SNRinfo);
		assertEquals(512, snr.size());
		assertEquals("BDCM - 0xa49c", XdslManager.getInstance().getData(DataKind.DsLAN).get(0).getString("KeyValue"));
		Bundle mode = XdslJobsBase.operation(DslConstants.XdslOperation.ChangeModemMode);
		mode.putInt("order", 0x0900);
		PhyServerOpr.getInstance(null).execute(mode);
		assertEquals("pv", modem.getModulation());
		stop(xdsl);
	}

	@Test
	public void conexant() throws Exception {
		StXdsl xdsl = start(StandInModem.Vendor.CONEXANT);
		assertEquals("Showtime/Data", xdsl.getConfig().getData(ConfigType.OperStatus));
		assertEquals("1", xdsl.getConfig().getData(ConfigType.ActivedTimes));
		assertEquals("20480kbps", xdsl.getPhyParams().getData(PhyParamsType.InterleavedRateDw));
		assertNotNull(xdsl.getErrorStats().getData(ErrorStatsType.NcdUp));
		assertEquals(8, XdslManager.getInstance().getData(DataKind.Pvc).size());
		assertTrue(PhyServerOpr.getInstance(null).execute(pvcChange("aal5-3", "1", "33")));
		assertEquals("1/33", modem.getPvcs().get(3));
		stop(xdsl);
	}
}
