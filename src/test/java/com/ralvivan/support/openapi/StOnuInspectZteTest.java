package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.stub.ZteOnuShell;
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

/**
 * StOnuInspect stack jobs on the ZTE shell: every call goes through OnuCmdsZte, the ZTE registry and its handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StOnuInspectZteTest {

	private OnuShellStub onu;
	private ZteOnuShell zte;
	private StOnuInspect inspect;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		onu = StOnuInspectTest.startOnu(OnuShellStub.Kind.BOX_GPON);
		zte = onu.zte();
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
		assertEquals("ZTEG1A2B3C4D", inspect.getSn());
		assertTrue(inspect.setSN("HWTC", "0A0B0C0D", "abcdefghij"));
		assertEquals("HWTC0A0B0C0D", inspect.getSn());
		assertEquals("485754430A0B0C0D", inspect.getSnHex());
	}

	@Test
	public void loidAndMacAreSetAndReadBack() throws Exception {
		assertTrue(inspect.setLoid("loid123", "pw9"));
		assertEquals("loid123", inspect.getLoid());
		assertTrue(inspect.setMac("00:1A:06:AB:CD:EF"));
		assertEquals("00:1A:06:AB:CD:EF", inspect.getMac());
	}

	@Test
	public void opticalAndRegistrationStatesFollowTheLoid() throws Exception {
		assertEquals("-18.52(dbm)", inspect.getRxPower());
		assertTrue(inspect.isOpticalConnected());
		assertEquals(ConstOnu.RegState.REG_STANDBY, inspect.getGponRegState());
		assertEquals(ConstOnu.AuthState.AUTH_INIT, inspect.getGponAuthState());
		inspect.setLoid("loid123", "pw9");
		assertEquals(ConstOnu.RegState.REG_OPERATION, inspect.getGponRegState());
		assertEquals(ConstOnu.AuthState.AUTH_SUCCESS, inspect.getGponAuthState());
		assertEquals(ConstOnu.RegisterStatusAlt.ONU_REGISTERED_AUTHENTICATED, inspect.getEponRegAuthState());
	}

	@Test
	public void pppoeWanIsCreatedReplacedAndRead() throws Exception {
		assertNull(inspect.getPPPoEWan());
		assertTrue(inspect.createWans(new ArrayList<BeanOnuWanInstance>(Arrays.asList(pppoe("u1", "p1", 46)))));
		BeanOnuWanInstance wan = inspect.getPPPoEWan();
		assertEquals("u1", wan.getPppoeUser());
		assertEquals(46, wan.getVlanID());
		assertTrue(zte.isSaved());

		assertTrue(inspect.setPPPoEWan(pppoe("u2", "p2", 47)));
		assertEquals(1, zte.wanCount());
		assertEquals("u2", inspect.getPPPoEWan().getPppoeUser());
	}

	@Test
	public void lanModeIsSetAndReadBack() throws Exception {
		assertEquals(ConstOnu.WanType.INTERNET, inspect.getLanMode());
		inspect.setLanMode(ConstOnu.WanType.IPTV);
		assertEquals(ConstOnu.WanType.IPTV, inspect.getLanMode());
	}

	@Test
	public void zeroConfigAppliesTheConfigAndReportsRegistrationUntilDone() throws Exception {
		BeanOnuConfig config = new BeanOnuConfig();
		config.sn = "ZTEG87654321";
		config.snPwd = "0123456789";
		config.loid = "zl1";
		config.loidPwd = "zp1";
		config.setWans(new ArrayList<BeanOnuWanInstance>(Arrays.asList(pppoe("zu", "zp", 41))));
		config.itmsConfig.tr069OUI = "00D0D0";
		config.itmsConfig.tr069Sn = "CPE001";
		config.itmsConfig.acsUrl = "http://127.0.0.1:7547/acs";
		config.itmsConfig.acsUser = "acs";
		config.itmsConfig.acsPwd = "acspw";
		config.itmsConfig.requestUser = "rq";
		config.itmsConfig.requestPwd = "rqpw";
		final LinkedBlockingQueue<ConstOnu.RegisterState> states = new LinkedBlockingQueue<ConstOnu.RegisterState>();
		assertTrue(inspect.startZeroConfig(config, new StOnuInspect.ZeroConfigStateListener() {
			public void onStateChanged(ConstOnu.RegisterHandler handler) {
				states.add(handler.registerState);
			}
		}));
		assertEquals("ZTEG87654321", inspect.getSn());
		assertEquals("zl1", inspect.getLoid());
		assertEquals("zu", inspect.getPPPoEWan().getPppoeUser());
		assertEquals(ConstOnu.RegisterState.REGISTER_OLT, states.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(ConstOnu.RegisterState.REGISTER_OK_DOWN_BUSINESS, states.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(ConstOnu.RegisterState.REGISTER_OK, states.poll(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	public void saveConfigSavesTheZteDatabase() throws Exception {
		assertFalse(zte.isSaved());
		assertTrue(inspect.saveConfig());
		assertTrue(zte.isSaved());
	}

	static BeanOnuWanInstance pppoe(String user, String pwd, int vlan) {
		BeanOnuWanInstance wan = new BeanOnuWanInstance();
		wan.setNetMode(ConstOnu.NetMode.ONU_NET_PPPOE);
		wan.setBusinessMode(new ArrayList<ConstOnu.BusinessMode>(Arrays.asList(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET)));
		wan.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_TAG);
		wan.setVlanID(vlan);
		wan.setPppoeUser(user);
		wan.setPppoePwd(pwd);
		return wan;
	}
}
