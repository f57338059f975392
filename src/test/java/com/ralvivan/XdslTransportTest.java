package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stub.StandInModem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Modem transport: vendor detection from the banner and its failure paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RealSleepClock.class)
public class XdslTransportTest {

	private StandInModem modem;

	@After
	public void tearDown() {
		if (modem != null) {
			modem.close();
		}
	}

	private String detect(StandInModem.Vendor vendor, String user, String password) throws Exception {
		modem = new StandInModem(vendor, "admin", "admin");
		ModemTelnetSession s = new ModemTelnetSession("127.0.0.1", String.valueOf(modem.start()), user, password);
		boolean ok = s.connect();
		s.disconnect();
		modem.close();
		return ok ? s.getVendor() : null;
	}

	@Test(timeout = 30000)
	public void bannerPicksVendor() throws Exception {
		assertEquals("Conexant", detect(StandInModem.Vendor.CONEXANT, "admin", "admin"));
		assertEquals("Broadcom", detect(StandInModem.Vendor.BROADCOM, "admin", "admin"));
		assertEquals("Broadcom_VD", detect(StandInModem.Vendor.BROADCOM_VD, "admin", "admin"));
	}

	/** A wrong password is answered with "Login incorrect": connect gives false instead of a session that never logged in. */
	@Test(timeout = 30000)
	public void wrongPasswordIsRefused() throws Exception {
		assertEquals(null, detect(StandInModem.Vendor.BROADCOM, "admin", "secret"));
	}

	/** A line that closes before the login prompt gives false instead of reading on for ever; so does no modem. */
	@Test(timeout = 30000)
	public void closedLineOrNoModem() throws Exception {
		ServerSocket mute = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ModemTelnetSession session = new ModemTelnetSession("127.0.0.1", String.valueOf(mute.getLocalPort()), "admin", "admin");
		Thread closer = new Thread() {
			public void run() {
				try {
					Socket s = mute.accept();
					s.getOutputStream().write("BCM96338 ADSL Router\r\n".getBytes(StandardCharsets.US_ASCII));
					s.close();
				} catch (Exception e) {
					// test fails on its own
				}
			}
		};
		closer.start();
		assertFalse(session.connect());
		mute.close();
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		assertFalse(new ModemTelnetSession("127.0.0.1", String.valueOf(port), "admin", "admin").connect());
	}

	/** The Conexant socket hands back the text it read, not a 1M-character buffer. */
	@Test(timeout = 30000)
	public void commandSocketReadsWhatCame() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		CommandSocket client = new CommandSocket("127.0.0.1", server.getLocalPort());
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		out.write("get dsl config\r\n$".getBytes(StandardCharsets.US_ASCII));
		out.flush();
		assertEquals("get dsl config\r\n$", client.readString(1024 * 1024));
		client.release();
		peer.close();
		server.close();
	}

	/** Broadcom parameter and error workers skip a round while no stats reply has come yet. */
	@Test
	public void broadcomWorkersWithoutStats() throws Exception {
		Field last = BroadcomPhyServer.class.getDeclaredField("lastStatsLines");
		last.setAccessible(true);
		last.set(null, null);
		BroadcomPhyServer server = new BroadcomPhyServer(null);
		server.new ParamsWorker().runOnce();
		server.new ErrorWorker().runOnce();
		assertEquals(null, server.getData(DslConstants.DataKind.Params));
		assertTrue(server.getData(DslConstants.DataKind.ErrorStatistics) == null);
	}
}
