package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.OnuShellStub;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's ONU calls: SpeedTestOpenApi.initOnuManager / setMyOnuStateListener / startONU / checkOnuWorkState /
 * stopONU, through SpeedTestFacade and OnuManager to the stand-in ONU (ZTE shell).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestOpenApiOnuTest {

	private OnuShellStub onu;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@After
	public void tearDown() throws Exception {
		StOnuInspect.initializer().destroy();
		onu.close();
	}

	private void start(OnuShellStub.Kind kind, SpeedTestOpenApi.OnuParamBean bean) throws Exception {
		onu = StOnuInspectTest.startOnu(kind);
		final StOnuInspect.OnuStateListener recorder = StOnuInspectTest.recorder(events);
		SpeedTestOpenApi.initOnuManager();
		SpeedTestOpenApi.setMyOnuStateListener(new SpeedTestOpenApi.MyONUStateListener() {
			public void onIllegalParameters(String param) {
				events.add("illegal " + param);
			}

			public void onInitializing(int process) {
				recorder.onInitializing(process);
			}

			public void onInitCanceled() {
				recorder.onInitCanceled();
			}

			public void onInitSuccess() {
				recorder.onInitSuccess();
			}

			public void onInitFailed(StOnuInspect.ONU_ERROR_NUM error) {
				recorder.onInitFailed(error);
			}

			public void onDestroy() {
				recorder.onDestroy();
			}

			public void onPPPoEStateChanged(ConstOnu.PppoeStatus status) {
				recorder.onPPPoEStateChanged(status);
			}
		});
		SpeedTestOpenApi.startONU(bean);
	}

	private static SpeedTestOpenApi.OnuParamBean gpon() {
		SpeedTestOpenApi.OnuParamBean bean = new SpeedTestOpenApi.OnuParamBean();
		bean.onuType = OnuState.ONUTYPE.GPON;
		bean.sn = "ZTEG12345678";
		bean.snPassword = "0123456789";
		bean.loid = "apiloid";
		bean.loidPassword = "apipw";
		bean.pppoeUser = "dialer";
		bean.pppoePassword = "secret";
		bean.pppoeVid = 46;
		return bean;
	}

	@Test
	public void startOnuAppliesSnLoidAndPppoeThenReportsTheDialUntilStop() throws Exception {
		start(OnuShellStub.Kind.BOX_GPON, gpon());
		assertEquals("progress 0", StOnuInspectTest.next(events));
		assertEquals("progress 100", StOnuInspectTest.next(events));
		assertEquals("success", StOnuInspectTest.next(events));
		StOnuInspect inspect = StOnuInspect.initializer();
		assertEquals("ZTEG12345678", inspect.getSn());
		assertEquals("apiloid", inspect.getLoid());
		assertEquals("dialer", inspect.getPPPoEWan().getPppoeUser());
		assertEquals(46, inspect.getPPPoEWan().getVlanID());

		assertEquals("pppoe " + ConstOnu.PppoeStatus.FAILED, StOnuInspectTest.next(events));
		assertFalse(SpeedTestOpenApi.checkOnuWorkState());
		onu.zte().setWanConnStatus("Connected");
		assertEquals("pppoe " + ConstOnu.PppoeStatus.SUCCESS, StOnuInspectTest.next(events));
		assertTrue(SpeedTestOpenApi.checkOnuWorkState());

		final LinkedBlockingQueue<String> closer = new LinkedBlockingQueue<String>();
		SpeedTestOpenApi.stopONU(new SpeedTestOpenApi.ONUCloser() {
			public void onPreExecute() {
				closer.add("pre");
			}

			public void onPostExecute() {
				closer.add("post");
			}
		}, false);
		assertEquals("pre", StOnuInspectTest.next(closer));
		assertEquals("destroy", StOnuInspectTest.next(events));
		assertEquals("post", StOnuInspectTest.next(closer));
		assertFalse(SpeedTestOpenApi.checkOnuWorkState());
	}

	@Test
	public void startOnuOnHisenseSeesThePppoeWanConnectAndDrop() throws Exception {
		start(OnuShellStub.Kind.HISENSE, gpon());
		assertEquals("progress 0", StOnuInspectTest.next(events));
		assertEquals("progress 100", StOnuInspectTest.next(events));
		assertEquals("success", StOnuInspectTest.next(events));
		assertEquals("pppoe " + ConstOnu.PppoeStatus.SUCCESS, StOnuInspectTest.next(events));
		assertTrue(SpeedTestOpenApi.checkOnuWorkState());
		for (Map<String, String> wan : onu.wans()) {
			wan.put("status", "Not Connected");
		}
		assertEquals("pppoe " + ConstOnu.PppoeStatus.FAILED, StOnuInspectTest.next(events));
		assertFalse(SpeedTestOpenApi.checkOnuWorkState());
	}

	@Test
	public void startOnuWithoutPppoeAccountIsRefused() throws Exception {
		SpeedTestOpenApi.OnuParamBean bean = gpon();
		bean.pppoeUser = "";
		start(OnuShellStub.Kind.BOX_GPON, bean);
		assertEquals("illegal PPPoE账号不能为空", StOnuInspectTest.next(events));
		assertEquals(0, onu.logins());
	}
}
