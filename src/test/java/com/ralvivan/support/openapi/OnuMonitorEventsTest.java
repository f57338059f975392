package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.AbstractSession;
import com.ralvivan.DeviceController;
import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.OnuController;
import com.ralvivan.support.onu.onumain.OnuController2;
import com.ralvivan.support.onu.onumain.OnuListener;
import com.ralvivan.support.onu.onumain.OnuState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The ONU events the StOnuInspect stack delivers to its OnuListener (OnuController2.addListener): WAN connect/disconnect from
 * the WAN monitor started with the PPPoE monitor, and heartbeat loss after the session went idle, the heartbeat got
 * no answer and three relogins failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuMonitorEventsTest {

	private OnuShellStub onu;
	private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();
	private final LinkedBlockingQueue<String> onuEvents = new LinkedBlockingQueue<String>();

	private final OnuListener listener = new OnuListener() {
		public void onChange(OnuEvent change, Object obj) {
			if (change == OnuEvent.ONU_WAN_CONNECT || change == OnuEvent.ONU_WAN_DISCONNECT
					|| change == OnuEvent.ONU_HEART_STOP) {
				onuEvents.add(change.name());
			}
		}

		public void onInfo(HashMap<String, Object> res) {
			Object wans = res.get("key_param_wan_instance_list");
			if (wans instanceof List && !((List<?>) wans).isEmpty()) {
				onuEvents.add("wan list");
			}
		}
	};

	@After
	public void tearDown() throws Exception {
		OnuController2.getInstance().removeListener(listener);
		StOnuInspect.initializer().destroy();
		onu.close();
	}

	/** Init as OnuManager does (net card on: PPPoE and WAN monitors), then one PPPoE WAN */
	private void initWithMonitorsAndWan(OnuShellStub.Kind kind) throws Exception {
		onu = StOnuInspectTest.startOnu(kind);
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(StOnuInspectTest.recorder(states));
		OnuController2.getInstance().addListener(listener);
		BeanOnuConfig config = new BeanOnuConfig();
		config.onuType = OnuState.ONUTYPE.GPON;
		OnuController.getInstance().startInit(DeviceController.PinType.ONU2Pin, config, false, true);
		assertEquals("progress 0", StOnuInspectTest.next(states));
		assertEquals("progress 100", StOnuInspectTest.next(states));
		assertEquals("success", StOnuInspectTest.next(states));
		assertTrue(inspect.createWans(new ArrayList<BeanOnuWanInstance>(
				Arrays.asList(StOnuInspectZteTest.pppoe("u1", "p1", 46)))));
	}

	private String nextOnuEvent() throws InterruptedException {
		String e = onuEvents.poll(15, TimeUnit.SECONDS);
		if (e == null) {
			throw new AssertionError("no ONU event");
		}
		return e;
	}

	@Test
	public void broadcomWanDisconnectAndConnectReachTheListener() throws Exception {
		initWithMonitorsAndWan(OnuShellStub.Kind.BROADCOM);
		// the WAN monitor polls each second, the PPPoE monitor every two: after four more polls of the WAN
		// status the WAN monitor has seen the new WAN as connected
		int seen = count(onu.received(), "ctwan showstatus");
		long end = System.currentTimeMillis() + 15000;
		while (count(onu.received(), "ctwan showstatus") < seen + 4 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		onu.wans().get(0).put("status", "Disconnected");
		assertEquals("ONU_WAN_DISCONNECT", nextOnuEvent());
		onu.wans().get(0).put("status", "Connected");
		assertEquals("ONU_WAN_CONNECT", nextOnuEvent());
	}

	@Test
	public void zteWanConnectAndDisconnectReachTheListener() throws Exception {
		initWithMonitorsAndWan(OnuShellStub.Kind.BOX_GPON);
		// the WAN watcher reports each poll's WAN list: the first one with the new WAN is recorded
		while (!"wan list".equals(nextOnuEvent())) {
		}
		onu.zte().setWanConnStatus("Connected");
		assertEquals("ONU_WAN_CONNECT", nextNonListEvent());
		onu.zte().setWanConnStatus("Disconnected");
		assertEquals("ONU_WAN_DISCONNECT", nextNonListEvent());
	}

	@Test(timeout = 60000)
	public void heartbeatLossReachesTheListenerAfterThreeFailedRelogins() throws Exception {
		onu = StOnuInspectTest.startOnu(OnuShellStub.Kind.BROADCOM);
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(StOnuInspectTest.recorder(states));
		OnuController2.getInstance().addListener(listener);
		inspect.init(OnuState.ONUTYPE.GPON);
		assertEquals("progress 0", StOnuInspectTest.next(states));
		assertEquals("progress 100", StOnuInspectTest.next(states));
		assertEquals("success", StOnuInspectTest.next(states));

		onu.setSilent(true);
		// the session's idle time (20 s) shortened through AbstractSession.setIdleTimeout, still longer than one
		// relogin (whose new session must not go idle meanwhile); the heartbeat's own wait (17 s) and the
		// relogins' banner wait (2 s each) stay as they are
		Field f = OnuController2.class.getDeclaredField("connector");
		f.setAccessible(true);
		AbstractSession session = (AbstractSession) f.get(OnuController2.getInstance());
		session.setIdleTimeout(3000);
		try {
			String e = onuEvents.poll(40, TimeUnit.SECONDS);
			assertEquals("ONU_HEART_STOP", e);
			assertTrue(onu.heartbeats() >= 1);
			assertEquals(1, onu.logins());
			// torn down as on destroy(): the app's listener is told, and the ONU calls refuse
			assertEquals("destroy", StOnuInspectTest.next(states));
			try {
				inspect.getLoid();
				fail();
			} catch (IllegalStateException expected) {
				assertEquals("ONU未初始化", expected.getMessage());
			}
		} finally {
			// no second idle round from this session may reach the next test's ONU
			session.setIdleTimeout(Long.MAX_VALUE);
		}
	}

	private String nextNonListEvent() throws InterruptedException {
		String e;
		while ("wan list".equals(e = nextOnuEvent())) {
		}
		return e;
	}

	private static int count(List<String> lines, String cmd) {
		int n = 0;
		for (String l : lines) {
			if (cmd.equals(l)) {
				n++;
			}
		}
		return n;
	}
}
