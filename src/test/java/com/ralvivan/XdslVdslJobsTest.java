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

/** Broadcom VDSL (BCM963268) jobs against the stand-in modem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XdslVdslJobsTest extends XdslJobsBase {

	@Override
	protected StandInModem.Vendor vendor() {
		return StandInModem.Vendor.BROADCOM_VD;
	}

	@Test
	public void a_conditionParamsErrors() throws Exception {
		assertCondition("VDSL2 Annex B");
		List<Bundle> params = server.getData(DataKind.Params);
		assertEquals("40000 Kbps", value(params, "NameVl_FastChannelRate", "phy_up"));
		assertEquals("100000 Kbps", value(params, "NameVl_FastChannelRate", "phy_down"));
		assertEquals("120000 Kbps", value(params, "NameVl_MaxSpeed", "phy_down"));
		assertEquals("-", value(params, "NameVl_LineAttn", "phy_up"));
		assertEquals("12.3dBm", value(params, "NameVl_TxPower", "phy_up"));
		List<Bundle> errors = server.getData(DataKind.ErrorStatistics);
		assertEquals("1", value(errors, "NameVl_CRC", "phy_up"));
		assertEquals("17", value(errors, "NameVl_FEC", "phy_down"));
		assertEquals("30", value(errors, "NameVl_UAS", "phy_down"));
	}

	@Test
	public void b_tonesBandsProfileVendorPvcs() throws Exception {
		running();
		await("SNR per tone", 20000, () -> server.getData(DataKind.SNRinfo) != null);
		List<Bundle> bits = server.getData(DataKind.ChannelBits);
		assertEquals(512, bits.size());
		assertEquals("12", bits.get(20).getString("Value"));
		List<Bundle> snr = server.getData(DataKind.SNRinfo);
		assertEquals(512, snr.size());
		assertEquals("42.5", snr.get(20).getString("Value"));
		List<Bundle> bands = server.getData(DataKind.PbParam);
		assertEquals(6, bands.size());
		assertEquals("U1", bands.get(1).getString("name"));
		assertEquals("12.4", bands.get(1).getString("BandAttenuation"));
		List<Bundle> modes = server.getData(DataKind.ModemMode);
		assertEquals(16, modes.size());
		assertEquals("Enabled", modes.get(0).getString("KeyValue"));
		assertEquals("BDCM - 0xa49c", server.getData(DataKind.DsLAN).get(0).getString("KeyValue"));
		assertEquals("8/35", pvc(server.getData(DataKind.Pvc), "aal5-1"));
	}

	@Test
	public void c_operations() throws Exception {
		running();
		Bundle mode = operation(DslConstants.XdslOperation.ChangeModemMode);
		mode.putInt("order", 0x0900);
		server.execute(mode);
		assertEquals("pv", modem.getModulation());
		assertTrue(modem.getCommands().contains("adsl profile --save"));

		assertTrue(server.execute(pvcChange("aal5-2", "0", "100")));
		assertEquals("0/100", modem.getPvcs().get(1));
		await("new PVC polled", 20000, () -> "0/100".equals(pvc(server.getData(DataKind.Pvc), "aal5-2")));

		StandInModem reset = modem;
		factoryReset();
		assertEquals("0/35", reset.getPvcs().get(1));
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
