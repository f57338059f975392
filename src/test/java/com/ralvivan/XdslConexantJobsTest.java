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

/** Conexant ADSL jobs against the stand-in modem. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XdslConexantJobsTest extends XdslJobsBase {

	@Override
	protected StandInModem.Vendor vendor() {
		return StandInModem.Vendor.CONEXANT;
	}

	@Test
	public void a_conditionParamsErrors() throws Exception {
		assertCondition("ADSL2/2+");
		List<Bundle> params = server.getData(DataKind.Params);
		assertEquals("1020kbps", value(params, "NameVl_InterleavedRate", "phy_up"));
		assertEquals("20480kbps", value(params, "NameVl_InterleavedRate", "phy_down"));
		assertEquals("24000 kbps", value(params, "NameVl_MaxSpeed", "phy_down"));
		assertEquals("85.00%", value(params, "NameVl_Bi", "phy_up"));
		assertEquals("8.1dB", value(params, "NameVl_SnrMargin", "phy_up"));
		assertEquals("20.3dB", value(params, "NameVl_LineAttn", "phy_down"));
		List<Bundle> errors = server.getData(DataKind.ErrorStatistics);
		assertEquals(5, errors.size());
		assertEquals("0", value(errors, "NameVl_NCD", "phy_down"));
		assertEquals("-", value(errors, "NameVl_OCD", "phy_up"));
		assertEquals("1", value(errors, "NameVl_CRC", "phy_up"));
		assertEquals("3", value(errors, "NameVl_CRC", "phy_down"));
	}

	@Test
	public void b_bitsAndPvcs() throws Exception {
		List<Bundle> bits = running().getData(DataKind.ChannelBits);
		assertEquals(512, bits.size());
		assertEquals("12", bits.get(20).getString("Value"));
		assertEquals("86.3", bits.get(20).getString("Frequnce"));
		List<Bundle> pvcs = server.getData(DataKind.Pvc);
		assertEquals(8, pvcs.size());
		assertEquals("14/24", pvc(pvcs, "aal5-7"));
	}

	@Test
	public void c_operations() throws Exception {
		running();
		Bundle mode = operation(DslConstants.XdslOperation.ChangeModemMode);
		mode.putString(DslConstants.AdslMode.KeyAimMode.name(), DslConstants.AdslMode.Multimode.name());
		assertTrue(server.execute(mode));
		assertEquals("Multimode", modem.getStandard());

		assertTrue(server.execute(pvcChange("aal5-3", "1", "33")));
		assertEquals("1/33", modem.getPvcs().get(3));
		await("new PVC polled", 20000, () -> "1/33".equals(pvc(server.getData(DataKind.Pvc), "aal5-3")));
	}

	@Test
	public void d_stop() throws Exception {
		running();
		server.stop();
		server = null;
		await("line closed", 10000, () -> modem.getCommands().size() > 0 && !modem.isConnected());
		shutdown();
	}
}
