package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.stub.StandInModem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the per-vendor xDSL job tests: one stand-in modem and one modem server a vendor, kept between the
 * test methods of a class (methods run in name order, the stop job last).
 */
public abstract class XdslJobsBase {

	static StandInModem modem;
	static PhyOperator server;
	static StandInModem.Vendor current;

	protected abstract StandInModem.Vendor vendor();

	static void await(String what, long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The server for this vendor, polling the stand-in modem, started the way PhyServerOpr starts it. */
	PhyOperator running() throws Exception {
		if (server != null && current == vendor()) {
			return server;
		}
		shutdown();
		setStatic(ModemDriver.class, "instance", null); // one driver a process: the first vendor seen wins
		modem = new StandInModem(vendor());
		int port = modem.start();
		System.setProperty("xdsl.modem.host", "127.0.0.1");
		System.setProperty("xdsl.modem.port", String.valueOf(port));
		System.setProperty("xdsl.local.ip", "127.0.0.1");
		switch (vendor()) {
		case BROADCOM:
			server = new BroadcomPhyServer(null);
			break;
		case CONEXANT:
			server = new DslServiceAdapter(null);
			server.setHandler(null);
			break;
		default:
			server = new ModemPhyServer(null);
			break;
		}
		server.start();
		current = vendor();
		await("first poll round", 40000, () -> server.getData(DataKind.ErrorStatistics) != null
				&& server.getData(DataKind.Params) != null && server.getData(DataKind.Pvc) != null
				&& server.getData(DataKind.ChannelBits) != null);
		return server;
	}

	static void shutdown() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (modem != null) {
			modem.close();
			modem = null;
		}
		current = null;
	}

	static String value(List<Bundle> rows, String name, String key) {
		assertNotNull(rows);
		for (Bundle b : rows) {
			if (name.equals(b.getString("phy_name"))) {
				return b.getString(key);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String pvc(List<Bundle> rows, String name) {
		for (Bundle b : rows) {
			if (name.equals(b.getString("name"))) {
				return b.getString("VPI") + "/" + b.getString("VCI");
			}
		}
		return null;
	}

	static Bundle operation(DslConstants.XdslOperation op) {
		Bundle b = new Bundle();
		b.putString(DslConstants.XdslOperation.OPERATION_ENUM_NAME, op.name());
		return b;
	}

	static Bundle pvcChange(String name, String vpi, String vci) {
		Bundle b = operation(DslConstants.XdslOperation.ChangeModemPvc);
		b.putString(DslConstants.ConnParam.Name.name(), name);
		b.putString(DslConstants.ConnParam.Vpi.name(), vpi);
		b.putString(DslConstants.ConnParam.Vci.name(), vci);
		return b;
	}

	/**
	 * Starts a factory reset, waits until the modem has taken it, and breaks off the operation's minute-long wait
	 * for the reboot; the session is gone with the reboot, so the server is shut down after it.
	 */
	static void factoryReset() throws Exception {
		Thread t = new Thread(() -> server.execute(operation(DslConstants.XdslOperation.Restorede)));
		t.start();
		await("restoredefault at the modem", 20000, () -> modem.getRestoreCount() == 1);
		t.interrupt();
		t.join(20000);
		shutdown();
	}

	void assertCondition(String standard) throws Exception {
		running();
		await("activation counted", 20000, () -> "1".equals(server.getData(DataKind.Condtion).get(0).getString("ActivedTimes")));
		List<Bundle> cond = server.getData(DataKind.Condtion);
		assertEquals(1, cond.size());
		assertTrue(cond.get(0).getString("Oper_Status").contains("Showtime"));
		assertEquals(standard, cond.get(0).getString("Conn_Standard"));
	}
}
