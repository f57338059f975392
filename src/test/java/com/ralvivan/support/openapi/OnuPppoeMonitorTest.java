package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.DeviceController;
import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuController;
import com.ralvivan.support.onu.onumain.OnuState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The PPPoE monitor OnuManager asks for (startInit with the net card): PPPoE state changes of the ONU's WAN
 * reach the listener and StOnuInspect.getPPPoEWanState.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuPppoeMonitorTest {

	private OnuShellStub onu;

	@After
	public void tearDown() throws Exception {
		StOnuInspect.initializer().destroy();
		onu.close();
	}

	@Test
	public void pppoeStateChangesReachTheListener() throws Exception {
		onu = StOnuInspectTest.startOnu(OnuShellStub.Kind.BOX_GPON);
		LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(StOnuInspectTest.recorder(events));
		BeanOnuConfig config = new BeanOnuConfig();
		config.onuType = OnuState.ONUTYPE.GPON;
		OnuController.getInstance().startInit(DeviceController.PinType.ONU2Pin, config, false, true);
		assertEquals("progress 0", StOnuInspectTest.next(events));
		assertEquals("progress 100", StOnuInspectTest.next(events));
		assertEquals("success", StOnuInspectTest.next(events));
		assertEquals("pppoe " + ConstOnu.PppoeStatus.NO_PPPOE_WAN, StOnuInspectTest.next(events));
		assertEquals(StOnuInspect.PPPoEState.NO_CONNECTION, inspect.getPPPoEWanState());

		assertTrue(inspect.createWans(new ArrayList<BeanOnuWanInstance>(
				Arrays.asList(StOnuInspectZteTest.pppoe("u1", "p1", 46)))));
		assertEquals("pppoe " + ConstOnu.PppoeStatus.FAILED, StOnuInspectTest.next(events));
		onu.zte().setWanConnStatus("Connected");
		assertEquals("pppoe " + ConstOnu.PppoeStatus.SUCCESS, StOnuInspectTest.next(events));
		assertEquals(StOnuInspect.PPPoEState.CONNECTED, inspect.getPPPoEWanState());
	}
}
