package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * StOnuInspect stack jobs on the Hisense tc shell: every call goes through OnuCommandUtils, OnuCmdRegistryImpl and the
 * Hisense handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StOnuInspectHisenseTest {

	private OnuShellStub onu;
	private StOnuInspect inspect;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		onu = StOnuInspectTest.startOnu(OnuShellStub.Kind.HISENSE);
		inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(StOnuInspectTest.recorder(events));
		inspect.init(OnuState.ONUTYPE.GPON);
		assertEquals("progress 0", StOnuInspectTest.next(events));
		assertEquals("progress 100", StOnuInspectTest.next(events));
		assertEquals("success", StOnuInspectTest.next(events));
	}

	@After
	public void tearDown() throws Exception {
		inspect.destroy();
		onu.close();
	}

	@Test
	public void snIsSetAndReadBack() throws Exception {
		assertTrue(inspect.setSN("HWTC", "0A0B0C0D", "abcdefghij"));
		assertEquals("HWTC0A0B0C0D", inspect.getSn());
		assertEquals("485754430A0B0C0D", inspect.getSnHex());
	}

	@Test
	public void loidIsSetAndReadBackAndMacRead() throws Exception {
		assertTrue(inspect.setLoid("bloid", "bpw"));
		assertEquals("bloid", inspect.getLoid());
		assertEquals("00:1A:06:00:00:0B", inspect.getMac());
		// the base MAC (the PON MAC less 10) goes to "sys mac"; macshow reports the PON MAC the ONU derives from it
		assertTrue(inspect.setMac("00:1A:06:5E:77:C1"));
		assertTrue(onu.received().contains("sys mac 001A065E77B7 -n"));
		assertEquals("00:1A:06:5E:77:C1", inspect.getMac());
	}

	@Test
	public void ponRegAndAuthStatesFollowTheOnu() throws Exception {
		assertEquals(ConstOnu.RegState.REG_OPERATION, inspect.getGponRegState());
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_REGISTERED_AUTHENTICATED, inspect.getEponRegAuthState());
		onu.store().put("XPON_Common.trafficStatus", "down");
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_REGISTERED_UNAUTHENTICATED, inspect.getEponRegAuthState());
		// no Hisense handler answers the GPON LOID auth state as an AuthState
		assertNull(inspect.getGponAuthState());
	}

	@Test
	public void opticalPowerAndLink() throws Exception {
		assertEquals("-18.200 dBm", inspect.getRxPower());
		assertTrue(inspect.isOpticalConnected());
	}

	@Test
	public void rxPowerContainingZeroPointZeroIsShownNotMissing() throws Exception {
		onu.store().put("rxPower", "-20.05");
		assertEquals("-20.050 dBm", inspect.getRxPower());
	}

	@Test
	public void pppoeWanIsCreatedReplacedAndRead() throws Exception {
		assertNull(inspect.getPPPoEWan());
		boolean created = inspect.createWans(new ArrayList<BeanOnuWanInstance>(
				Arrays.asList(StOnuInspectZteTest.pppoe("b1", "p1", 46))));
		assertTrue(created);
		assertEquals("b1", inspect.getPPPoEWan().getPppoeUser());
		assertTrue(inspect.setPPPoEWan(StOnuInspectZteTest.pppoe("b2", "p2", 47)));
		assertEquals("b2", inspect.getPPPoEWan().getPppoeUser());
	}

	@Test
	public void saveAndReset() throws Exception {
		assertEquals(ConstOnu.WanType.UNKNOWN, inspect.getLanMode());
		assertTrue(inspect.saveConfig());
		assertEquals("1", onu.store().get("saved"));
		inspect.reset();
		assertTrue(onu.received().contains("prolinecmd restore default"));
	}

	@Test
	public void zeroConfigRegistersWithTheLoidAndReportsSuccess() throws Exception {
		BeanOnuConfig config = new BeanOnuConfig();
		config.loid = "zbl";
		config.loidPwd = "zbp";
		config.itmsConfig.acsUrl = "http://127.0.0.1:7547/acs";
		config.itmsConfig.acsUser = "acs";
		config.itmsConfig.acsPwd = "acspw";
		config.itmsConfig.requestUser = "rq";
		config.itmsConfig.requestPwd = "rqpw";
		config.setWans(new ArrayList<BeanOnuWanInstance>(Arrays.asList(StOnuInspectZteTest.pppoe("hz", "hp", 41))));
		final LinkedBlockingQueue<ConstOnu.RegisterState> states = new LinkedBlockingQueue<ConstOnu.RegisterState>();
		assertTrue(inspect.startZeroConfig(config, new StOnuInspect.ZeroConfigStateListener() {
			public void onStateChanged(ConstOnu.RegisterHandler handler) {
				states.add(handler.registerState);
			}
		}));
		assertEquals(ConstOnu.RegisterState.REGISTER_OK, states.poll(10, TimeUnit.SECONDS));
		assertEquals("0", onu.store().get("deviceAccount_Entry.registerStatus"));
		assertEquals("zbl", inspect.getLoid());
		assertEquals("hz", inspect.getPPPoEWan().getPppoeUser());
	}
}
