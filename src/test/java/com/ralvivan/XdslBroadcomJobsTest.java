package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.stub.StandInModem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Broadcom ADSL (BCM96338) jobs against the stand-in modem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XdslBroadcomJobsTest extends XdslJobsBase {

	@Override
	protected StandInModem.Vendor vendor() {
		return StandInModem.Vendor.BROADCOM;
	}

	@Test
	public void a_conditionParamsErrors() throws Exception {
		assertCondition("ADSL2+");
		List<Bundle> params = server.getData(DataKind.Params);
		assertEquals("1020 Kbps", value(params, "NameVl_FastChannelRate", "phy_up"));
		assertEquals("20480 Kbps", value(params, "NameVl_FastChannelRate", "phy_down"));
		assertEquals("24000 Kbps", value(params, "NameVl_MaxSpeed", "phy_down"));
		assertEquals("8.1dB", value(params, "NameVl_SnrMargin", "phy_up"));
		assertEquals("20.3dB", value(params, "NameVl_LineAttn", "phy_down"));
		assertEquals("12.3dBm", value(params, "NameVl_TxPower", "phy_up"));
		List<Bundle> errors = server.getData(DataKind.ErrorStatistics);
		assertEquals("3", value(errors, "NameVl_CRC", "phy_down"));
		assertEquals("5", value(errors, "NameVl_FEC", "phy_up"));
		assertEquals("4", value(errors, "NameVl_HEC", "phy_down"));
	}

	@Test
	public void b_bitsAndPvcs() throws Exception {
		List<Bundle> bits = running().getData(DataKind.ChannelBits);
		assertEquals(512, bits.size());
		assertEquals("0", bits.get(5).getString("Value"));
		assertEquals("12", bits.get(20).getString("Value"));
		List<Bundle> pvcs = server.getData(DataKind.Pvc);
		assertEquals("8/35", pvc(pvcs, "aal5-1"));
		assertEquals("0/35", pvc(pvcs, "aal5-2"));
	}

	@Test
	public void b_negativeTxPowerKeepsItsSign() throws Exception {
		running();
		modem.setTxPower(-1.2, 19.9);
		await("TX power polled", 20000, () -> !"12.3dBm".equals(value(server.getData(DataKind.Params), "NameVl_TxPower", "phy_up")));
		assertEquals("-1.2dBm", value(server.getData(DataKind.Params), "NameVl_TxPower", "phy_up"));
	}

	@Test
	public void c_operations() throws Exception {
		running();
		server.execute(operation(DslConstants.XdslOperation.ChangeModemMode));
		Bundle mode = operation(DslConstants.XdslOperation.ChangeModemMode);
		mode.putString(DslConstants.AdslMode.KeyAimMode.name(), DslConstants.AdslMode.Multimode.name());
		assertTrue(server.execute(mode));
		assertEquals("a", modem.getModulation());

		assertTrue(server.execute(pvcChange("aal5-1", "0", "100")));
		assertEquals("0/100", modem.getPvcs().get(0));
		await("new PVC polled", 20000, () -> "0/100".equals(pvc(server.getData(DataKind.Pvc), "aal5-1")));

		StandInModem reset = modem;
		factoryReset();
		assertEquals("8/35", reset.getPvcs().get(0));
	}

	@Test
	public void d_stop() throws Exception {
		running();
		server.stop();
		server = null;
		List<String> commands = modem.getCommands();
		assertEquals("quit", commands.get(commands.size() - 1));
		shutdown();
	}
}
