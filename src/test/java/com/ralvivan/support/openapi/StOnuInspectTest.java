package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.DeviceTestSupport;
import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuCmdFactory;
import com.ralvivan.support.onu.onumain.OnuController2;
import com.ralvivan.support.onu.onumain.OnuState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * StOnuInspect stack core: StOnuInspect.init on the stand-in device and the stand-in ONU, login by banner, the vendor's
 * registry filled, the listener told of progress, success, failure and destroy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StOnuInspectTest {

	private OnuShellStub onu;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private final StOnuInspect.OnuStateListener listener = recorder(events);

	/** A listener that records each call as a short text. */
	static StOnuInspect.OnuStateListener recorder(final LinkedBlockingQueue<String> events) {
		return new StOnuInspect.OnuStateListener() {
		public void onInitializing(int process) {
			events.add("progress " + process);
		}

		public void onInitCanceled() {
			events.add("canceled");
		}

		public void onInitSuccess() {
			events.add("success");
		}

		public void onInitFailed(StOnuInspect.ONU_ERROR_NUM error) {
			events.add("failed " + error);
		}

		public void onDestroy() {
			events.add("destroy");
		}

		public void onPPPoEStateChanged(ConstOnu.PppoeStatus status) {
			events.add("pppoe " + status);
		}
		};
	}

	/** Stand-in device (device root under target/, stand-in shell) and a stand-in ONU of the given kind. */
	static OnuShellStub startOnu(OnuShellStub.Kind kind) throws Exception {
		DeviceTestSupport.useDevice("ST-4");
		OnuShellStub onu = new OnuShellStub(kind);
		System.setProperty("ralvivan.onu.host", "127.0.0.1");
		System.setProperty("ralvivan.onu.port", String.valueOf(onu.getPort()));
		return onu;
	}

	/** The next listener event, running the main looper meanwhile (the init task reports on it). */
	static String next(LinkedBlockingQueue<String> events) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			String e = events.poll(20, TimeUnit.MILLISECONDS);
			if (e != null) {
				return e;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no ONU event");
	}

	private StOnuInspect initOn(OnuShellStub.Kind kind) throws Exception {
		onu = startOnu(kind);
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(listener);
		inspect.init(OnuState.ONUTYPE.GPON);
		assertEquals("progress 0", next(events));
		return inspect;
	}

	@After
	public void tearDown() throws Exception {
		StOnuInspect.initializer().destroy();
		if (onu != null) {
			onu.close();
		}
	}

	@Test
	public void initLogsInToBroadcomAndFillsItsRegistry() throws Exception {
		StOnuInspect inspect = initOn(OnuShellStub.Kind.BROADCOM);
		assertEquals("progress 100", next(events));
		assertEquals("success", next(events));
		assertEquals(OnuState.MANUFACTURE.BROADCOM, OnuState.getInstance().getManufacture());
		assertEquals(1, onu.logins());
		assertNotNull(OnuCmdFactory.getInitInstance().getCurrentCmd());
		// the power pin and the static IP of eth0 went to the stand-in device
		assertEquals("192.168.2.2", FakeDeviceShell.get().getEth0Ip());
		assertTrue(OnuState.getInstance().isPowerOn());

		assertTrue(inspect.destroy());
		assertEquals("destroy", next(events));
		assertEquals(OnuState.MANUFACTURE.UNKNOWN, OnuState.getInstance().getManufacture());
		assertTrue(onu.received().contains("reboot"));
	}

	@Test
	public void initLogsInToHisenseAndReadsItsDeviceInfo() throws Exception {
		initOn(OnuShellStub.Kind.HISENSE);
		assertEquals("progress 100", next(events));
		assertEquals("success", next(events));
		assertEquals(OnuState.MANUFACTURE.HISENSE, OnuState.getInstance().getManufacture());
		assertEquals(1, onu.logins());
		assertTrue(onu.received().contains("tcapi show DeviceInfo"));
	}

	@Test
	public void initOnZteBannerNeedsNoLoginAndReadsTheSoftwareVersion() throws Exception {
		initOn(OnuShellStub.Kind.BOX_GPON);
		assertEquals("progress 100", next(events));
		assertEquals("success", next(events));
		assertEquals(OnuState.MANUFACTURE.ZTE, OnuState.getInstance().getManufacture());
		// the ZTE checker read "sendcmd 71 pondbg getdevinfo": version ending in .10 is China Telecom
		assertEquals("V6.0.10P2T2.10", OnuState.getInstance().getSysVersion());
		assertEquals(OnuState.OperatorType.CTCC, OnuState.getInstance().getOperator());
	}

	@Test
	public void rejectedLoginReachesOnInitFailedAndPowersOff() throws Exception {
		onu = startOnu(OnuShellStub.Kind.BROADCOM);
		onu.setPassword("not-admin");
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(listener);
		inspect.init(OnuState.ONUTYPE.GPON);
		assertEquals("progress 0", next(events));
		assertEquals("failed " + StOnuInspect.ONU_ERROR_NUM.ERROR_DISCONNECT_TELNET, next(events));
		assertEquals(0, onu.logins());
		assertEquals(OnuState.InitState.UNINIT, OnuState.getInstance().getInitState());
		assertTrue(!OnuState.getInstance().isPowerOn());
	}

	@Test
	public void cancelInitWhileWaitingForTheOnuReachesOnInitCanceled() throws Exception {
		onu = startOnu(OnuShellStub.Kind.BROADCOM);
		onu.close(); // nothing answers: the login task keeps trying to connect
		StOnuInspect inspect = StOnuInspect.initializer();
		inspect.setOnuStateListener(listener);
		assertTrue(!inspect.cancelInit());
		inspect.init(OnuState.ONUTYPE.GPON);
		assertEquals("progress 0", next(events));
		long end = System.currentTimeMillis() + 10000;
		while (OnuState.getInstance().getInitState() != OnuState.InitState.INITING && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(inspect.cancelInit());
		assertEquals("canceled", next(events));
		assertTrue(!OnuState.getInstance().isPowerOn());
		// the cancelled task ends; a new init may start
		Field task = OnuController2.class.getDeclaredField("initTask");
		task.setAccessible(true);
		end = System.currentTimeMillis() + 10000;
		while (task.get(OnuController2.getInstance()) != null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(task.get(OnuController2.getInstance()));
	}
}
