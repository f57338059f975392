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
 * StOnuInspect stack jobs on the Broadcom shell: every call goes through BroadcomOnuCommands, OnuCmdRegistry and the
 * Broadcom handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StOnuInspectBroadcomTest {

	private OnuShellStub onu;
	private StOnuInspect inspect;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		onu = StOnuInspectTest.startOnu(OnuShellStub.Kind.BROADCOM);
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
	public void snIsSetAndReadBackAsTextAndHex() throws Exception {
		assertTrue(inspect.setSN("HWTC", "0A0B0C0D", "abcdefghij"));
		assertEquals("HWTC0A0B0C0D", inspect.getSn());
		assertEquals("485754430A0B0C0D", inspect.getSnHex());
	}

	@Test
	public void loidAndMacAreSetAndReadBack() throws Exception {
		assertTrue(inspect.setLoid("bloid", "bpw"));
		assertEquals("bloid", inspect.getLoid());
		assertTrue(inspect.setMac("00:1A:06:AB:CD:EF"));
		assertEquals("00:1A:06:AB:CD:EF", inspect.getMac());
	}

	@Test
	public void gponRegAndAuthStatesFollowTheOnu() throws Exception {
		assertEquals(ConstOnu.RegState.REG_OPERATION, inspect.getGponRegState());
		assertEquals(ConstOnu.AuthState.AUTH_SUCCESS, inspect.getGponAuthState());
		onu.store().put("InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates", "3");
		assertEquals(ConstOnu.AuthState.AUTH_PASSWORD_ERROR, inspect.getGponAuthState());
	}

	@Test
	public void eponRegAuthStateFollowsTheLinkAndTheLoid() throws Exception {
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_UNREGISTERED_UNAUTHENTICATED, inspect.getEponRegAuthState());
		onu.store().put("pon", "EPON"); // the EPON link up
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_REGISTERED_UNAUTHENTICATED, inspect.getEponRegAuthState());
		assertTrue(inspect.setLoid("eloid", "epw"));
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_REGISTERED_AUTHENTICATED, inspect.getEponRegAuthState());
	}

	@Test
	public void opticalPowerAndLink() throws Exception {
		assertEquals("-18.200 dBm", inspect.getRxPower());
		assertTrue(inspect.isOpticalConnected());
	}

	@Test
	public void pppoeWanIsCreatedReplacedAndRead() throws Exception {
		assertNull(inspect.getPPPoEWan());
		assertTrue(inspect.createWans(new ArrayList<BeanOnuWanInstance>(
				Arrays.asList(StOnuInspectZteTest.pppoe("b1", "p1", 46)))));
		assertEquals("b1", inspect.getPPPoEWan().getPppoeUser());
		assertTrue(inspect.setPPPoEWan(StOnuInspectZteTest.pppoe("b2", "p2", 47)));
		assertEquals("b2", inspect.getPPPoEWan().getPppoeUser());
	}

	@Test
	public void pppoeWanStateIsReadFromTheOnuWithoutAMonitor() throws Exception {
		assertEquals(StOnuInspect.PPPoEState.NO_CONNECTION, inspect.getPPPoEWanState());
		assertTrue(inspect.createWans(new ArrayList<BeanOnuWanInstance>(
				Arrays.asList(StOnuInspectZteTest.pppoe("b1", "p1", 46)))));
		assertEquals(StOnuInspect.PPPoEState.CONNECTED, inspect.getPPPoEWanState());
		onu.wans().get(0).put("status", "Disconnected");
		assertEquals(StOnuInspect.PPPoEState.DISCONNECTED, inspect.getPPPoEWanState());
	}

	@Test
	public void lanModeSaveAndReset() throws Exception {
		inspect.setLanMode(ConstOnu.WanType.INTERNET);
		assertEquals(ConstOnu.WanType.INTERNET, inspect.getLanMode());
		assertTrue(inspect.saveConfig());
		inspect.reset();
		assertTrue(onu.received().contains("restoredefault"));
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
		BeanOnuWanInstance tr069 = new BeanOnuWanInstance();
		tr069.setNetMode(ConstOnu.NetMode.ONU_NET_DHCP);
		tr069.setBusinessMode(new ArrayList<ConstOnu.BusinessMode>(Arrays.asList(ConstOnu.BusinessMode.ONU_BUSINESS_TR069)));
		tr069.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_TAG);
		tr069.setVlanID(45);
		config.setWans(new ArrayList<BeanOnuWanInstance>(Arrays.asList(tr069)));
		final LinkedBlockingQueue<ConstOnu.RegisterState> states = new LinkedBlockingQueue<ConstOnu.RegisterState>();
		assertTrue(inspect.startZeroConfig(config, new StOnuInspect.ZeroConfigStateListener() {
			public void onStateChanged(ConstOnu.RegisterHandler handler) {
				states.add(handler.registerState);
			}
		}));
		assertEquals(ConstOnu.RegisterState.REGISTER_OK, states.poll(10, TimeUnit.SECONDS));
		assertEquals("zbl", onu.store().get("register.loid"));
		assertEquals("zbl", inspect.getLoid());
		assertEquals("http://127.0.0.1:7547/acs", onu.store().get("InternetGatewayDevice.ManagementServer.URL"));
	}
}
