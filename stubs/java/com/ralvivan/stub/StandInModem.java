/*
 * Stand-in for the xDSL modem the tester talks to over telnet (192.168.1.1:23): a Conexant ADSL modem, a Broadcom
 * BCM96338 ADSL modem or a Broadcom BCM963268 VDSL modem. It listens on 127.0.0.1, shows the vendor's banner and
 * login, and answers the CLI commands the xDSL code sends in the vendor's reply layouts, computed from its own line
 * state; write commands (modulation, PVC/PTM changes, factory reset) change that state.
 */
package com.ralvivan.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInModem implements Runnable {

	public enum Vendor {
		CONEXANT("Conexant ADSL2+ Router\r\nConexant Systems, Inc.", "$"),
		BROADCOM("BCM96338 ADSL Router", "> "),
		BROADCOM_VD("BCM963268 Broadband Router", "> ");

		final String banner;
		final String prompt;

		Vendor(String banner, String prompt) {
			this.banner = banner;
			this.prompt = prompt;
		}
	}

	/** One ATM PVC: interface 0.vpi.vci at atm index, with its service (bridge or pppoa) when one is added. */
	public static final class Pvc {
		public final int vpi;
		public final int vci;
		public final int index;
		public String service;

		Pvc(int vpi, int vci, int index, String service) {
			this.vpi = vpi;
			this.vci = vci;
			this.index = index;
			this.service = service;
		}
	}

	private final Vendor vendor;
	private final String user;
	private final String password;
	private ServerSocket server;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	// line state
	private boolean showtime;
	private String standard;
	private String pendingStandard;
	private String modulation;
	private String profileMask;
	private int upRate, downRate, upMax, downMax;
	private double snrUp, snrDown, attnUp, attnDown, pwrUp, pwrDown;
	private long crcUp, crcDown, fecUp, fecDown, hecUp, hecDown, ocdDown;
	private int tones;
	private final List<Pvc> pvcs = new ArrayList<Pvc>();
	private final List<Pvc> pendingPvcs = new ArrayList<Pvc>();
	private String ptmService;
	private int restoreCount;
	private final List<String> commands = new ArrayList<String>();

	public StandInModem(Vendor vendor) {
		this(vendor, "admin", "admin");
	}

	public StandInModem(Vendor vendor, String user, String password) {
		this.vendor = vendor;
		this.user = user;
		this.password = password;
		reset();
	}

	private synchronized void reset() {
		showtime = true;
		standard = vendor == Vendor.BROADCOM_VD ? "VDSL2" : "ADSL2+";
		pendingStandard = null;
		modulation = vendor == Vendor.BROADCOM_VD ? "dltpev" : "dlt2pe";
		profileMask = "0xff";
		upRate = vendor == Vendor.BROADCOM_VD ? 40000 : 1020;
		downRate = vendor == Vendor.BROADCOM_VD ? 100000 : 20480;
		upMax = vendor == Vendor.BROADCOM_VD ? 45000 : 1200;
		downMax = vendor == Vendor.BROADCOM_VD ? 120000 : 24000;
		snrUp = 8.1;
		snrDown = 12.5;
		attnUp = 10.5;
		attnDown = 20.3;
		pwrUp = 12.3;
		pwrDown = 19.9;
		crcUp = 1;
		crcDown = 3;
		fecUp = 5;
		fecDown = 17;
		hecUp = 2;
		hecDown = 4;
		ocdDown = 0;
		tones = 512;
		pvcs.clear();
		pendingPvcs.clear();
		ptmService = null;
		if (vendor == Vendor.CONEXANT) {
			int[][] vc = { { 0, 16 }, { 8, 35 }, { 0, 35 }, { 0, 100 }, { 0, 32 }, { 8, 81 }, { 8, 32 }, { 14, 24 } };
			for (int i = 0; i < vc.length; i++) {
				pvcs.add(new Pvc(vc[i][0], vc[i][1], i, "aal5-" + i));
			}
		} else {
			pvcs.add(new Pvc(8, 35, 0, "bridge"));
			pvcs.add(new Pvc(0, 35, 1, "bridge"));
		}
	}

	public synchronized int start() throws IOException {
		server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "StandInModem-" + vendor);
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			clients.clear();
		}
	}

	// ---- what the tests look at ----

	public synchronized List<String> getCommands() {
		return new ArrayList<String>(commands);
	}

	public synchronized String getModulation() {
		return modulation;
	}

	public synchronized String getStandard() {
		return standard;
	}

	public synchronized int getRestoreCount() {
		return restoreCount;
	}

	/** true while a telnet session is open. */
	public boolean isConnected() {
		return !clients.isEmpty();
	}

	public synchronized String getPtmService() {
		return ptmService;
	}

	/** vpi/vci pairs of the PVCs that carry a service, by atm index (Broadcom) or aal5 index (Conexant). */
	public synchronized Map<Integer, String> getPvcs() {
		Map<Integer, String> m = new LinkedHashMap<Integer, String>();
		for (Pvc p : pvcs) {
			if (p.service != null) {
				m.put(p.index, p.vpi + "/" + p.vci);
			}
		}
		return m;
	}

	public synchronized void setShowtime(boolean on) {
		showtime = on;
	}

	public synchronized void setTones(int n) {
		tones = n;
	}

	public synchronized void setCounters(long crcUp, long crcDown) {
		this.crcUp = crcUp;
		this.crcDown = crcDown;
	}

	public synchronized void setTxPower(double pwrUp, double pwrDown) {
		this.pwrUp = pwrUp;
		this.pwrDown = pwrDown;
	}

	// ---- telnet side ----

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				clients.add(s);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				}, "StandInModem-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			send(out, vendor.banner + "\r\nLogin: ");
			String u = readLine(in);
			send(out, "Password: ");
			String p = readLine(in);
			if (u == null || p == null || !u.equals(user) || !p.equals(password)) {
				send(out, "\r\nLogin incorrect\r\n");
				return;
			}
			send(out, "\r\n" + vendor.prompt);
			while (true) {
				String cmd = readLine(in);
				if (cmd == null) {
					return;
				}
				cmd = cmd.trim();
				if (cmd.length() == 0) {
					send(out, "\r\n" + vendor.prompt);
					continue;
				}
				String body = answer(cmd);
				if (cmd.equals("quit") || cmd.equals("exit")) {
					send(out, cmd + "\r\nBye bye. Have a nice day!!!\r\n");
					return;
				}
				send(out, cmd + "\r\n" + (body.length() > 0 ? body + "\r\n" : "") + vendor.prompt);
				if (cmd.equals("restoredefault")) {
					return; // the modem reboots
				}
			}
		} catch (IOException e) {
			// session over
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	private static void send(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** One line of input; CR, LF or CRLF end it; telnet IAC sequences are skipped. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			int c = in.read();
			if (c < 0) {
				return sb.length() > 0 ? sb.toString() : null;
			}
			if (c == 0xFF) { // IAC: skip the option bytes
				int op = in.read();
				if (op >= 0xFB && op <= 0xFE) {
					in.read();
				}
				continue;
			}
			if (c == '\n') {
				return sb.toString();
			}
			if (c == '\r' || c == 0) {
				continue;
			}
			sb.append((char) c);
		}
	}

	// ---- command table ----

	synchronized String answer(String cmd) {
		commands.add(cmd);
		if (vendor == Vendor.CONEXANT) {
			return conexant(cmd);
		}
		return broadcom(cmd);
	}

	private String broadcom(String cmd) {
		if (cmd.equals("adsl info --stats")) {
			return broadcomStats();
		}
		if (cmd.equals("wan show")) {
			return wanShow();
		}
		if (cmd.equals("adsl info --Bits")) {
			return showtime ? toneTable(0) : "adsl: not in showtime";
		}
		if (vendor == Vendor.BROADCOM_VD) {
			if (cmd.equals("adsl info --SNR")) {
				return showtime ? toneTable(1) : "adsl: not in showtime";
			}
			if (cmd.equals("adsl info --Hlog")) {
				return showtime ? toneTable(2) : "adsl: not in showtime";
			}
			if (cmd.equals("adsl info --QLN")) {
				return showtime ? toneTable(3) : "adsl: not in showtime";
			}
			if (cmd.equals("adsl profile --show")) {
				return profileShow();
			}
			if (cmd.equals("adsl profile --save")) {
				return "Profile saved";
			}
			if (cmd.equals("adsl info --vendor")) {
				return showtime ? "ChipSet Vendor Id:      BDCM:0xa49c\r\nChipSet VersionNumber:  0xa49c"
						: "ChipSet Vendor Id:      -";
			}
			if (cmd.equals("adsl info --pbParams")) {
				return "VDSL Band Status   U0  U1  U2  D1  D2  D3\r\n"
						+ "Line Attenuation(dB):  3.1  12.4  20.7  8.2  15.3  30.9\r\n"
						+ "SNR Margin(dB):  10.2  9.8  7.5  12.1  11.6  9.9\r\n"
						+ "TX Power(dBm):  -8.1  1.5  4.6  10.2  8.8  6.1";
			}
		}
		if (cmd.startsWith("adsl configure")) {
			String mod = option(cmd, "--mod");
			String profile = option(cmd, "--profile");
			if (mod == null && profile == null) {
				return "adsl configure: missing option";
			}
			if (mod != null) {
				modulation = mod;
				standard = mod.contains("v") ? "VDSL2" : mod.equals("a") || mod.contains("p") ? "ADSL2+" : "G.DMT";
			}
			if (profile != null) {
				profileMask = profile;
			}
			return "";
		}
		if (cmd.equals("restoredefault")) {
			reset();
			restoreCount++;
			return "Restoring the default settings. The modem will reboot.";
		}
		if (cmd.startsWith("wan ")) {
			return wanCommand(cmd);
		}
		return "Invalid command: " + cmd;
	}

	private static String option(String cmd, String name) {
		String[] t = cmd.split("\\s+");
		for (int i = 0; i + 1 < t.length; i++) {
			if (t[i].equals(name)) {
				return t[i + 1];
			}
		}
		return null;
	}

	private String broadcomStats() {
		StringBuilder sb = new StringBuilder();
		sb.append("adsl: ADSL driver and PHY status\r\n");
		sb.append("Status: ").append(showtime ? "Showtime" : "Idle").append("\r\n");
		if (!showtime) {
			return sb.toString().trim();
		}
		sb.append(String.format(Locale.ENGLISH, "Max:    Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n", upMax, downMax));
		if (vendor == Vendor.BROADCOM_VD) {
			sb.append(String.format(Locale.ENGLISH, "Path:   0, Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n", upRate, downRate));
			sb.append("Mode:                   ").append(standard).append(" Annex B\r\n");
			sb.append("VDSL2 Profile:          Profile 17a\r\n");
			sb.append("TPS-TC:                 PTM Mode(0x0)\r\n");
		} else {
			sb.append(String.format(Locale.ENGLISH, "Channel:        FAST, Upstream rate = %d Kbps, Downstream rate = %d Kbps\r\n", upRate, downRate));
			sb.append("Mode:                   ").append(standard).append("\r\n");
		}
		sb.append(pair("SNR (dB):", fmt(snrDown), fmt(snrUp)));
		sb.append(pair("Attn(dB):", fmt(attnDown), fmt(attnUp)));
		sb.append(pair("Pwr(dBm):", fmt(pwrDown), fmt(pwrUp)));
		sb.append(pair("INP:", "2.00", "0.00"));
		sb.append(pair("HEC:", "" + hecDown, "" + hecUp));
		sb.append(pair("OCD:", "" + ocdDown, "0"));
		sb.append(pair("LCD:", "0", "0"));
		sb.append(pair("FEC:", "" + fecDown, "" + fecUp));
		sb.append(pair("CRC:", "" + crcDown, "" + crcUp));
		sb.append(pair("ES:", "1", "0"));
		sb.append(pair("SES:", "0", "0"));
		sb.append(pair("UAS:", "30", "30"));
		sb.append(pair("LOS:", "0", "0"));
		sb.append(pair("LOF:", "0", "0"));
		sb.append(pair("SFErr:", "0", "0"));
		sb.append("Latest 1 day time = 1 hours 2 min 3 sec");
		return sb.toString();
	}

	private static String pair(String key, String down, String up) {
		return String.format(Locale.ENGLISH, "%-24s%-15s%s\r\n", key, down, up);
	}

	private static String fmt(double v) {
		return String.format(Locale.ENGLISH, "%.1f", v);
	}

	/** kind 0 bits, 1 SNR, 2 Hlog, 3 QLN; one line a tone. */
	private String toneTable(int kind) {
		StringBuilder sb = new StringBuilder();
		for (int t = 0; t < tones; t++) {
			String v;
			int bits = (t < 6 || t == 31 || t == 32) ? 0 : 2 + (t * 7) % 13;
			switch (kind) {
			case 0:
				v = String.valueOf(bits);
				break;
			case 1:
				v = String.format(Locale.ENGLISH, "%.4f", bits * 3.0 + 6.5);
				break;
			case 2:
				v = String.format(Locale.ENGLISH, "%.4f", -20.0 - t * 0.1);
				break;
			default:
				v = String.format(Locale.ENGLISH, "%.4f", -140.0 + (t % 10) * 0.5);
				break;
			}
			sb.append(String.format(Locale.ENGLISH, "   %d        %s", t, v));
			if (t + 1 < tones) {
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}

	private String profileShow() {
		String[] names = { "G.Dmt", "G.lite", "T1.413", "ADSL2", "AnnexL", "ADSL2+", "AnnexM", "VDSL2", "8a", "8b", "8c", "8d",
				"12a", "12b", "17a", "30a" };
		char[] mod = { 'd', 'l', 't', '2', 'e', 'p', 'm', 'v' };
		StringBuilder sb = new StringBuilder("Modulations:\r\n");
		for (int i = 0; i < names.length; i++) {
			boolean on = i < mod.length ? modulation.indexOf(mod[i]) >= 0 : modulation.indexOf('v') >= 0;
			sb.append("\t").append(names[i]).append("\t").append(on ? "Enabled" : "Disabled").append("\r\n");
		}
		sb.append("Phone line pair:\r\n\tInner pair");
		return sb.toString();
	}

	private String wanShow() {
		StringBuilder sb = new StringBuilder("VCC        Con  Service          Interface  Proto.  IGMP     IP address\r\n");
		int conId = 1;
		for (Pvc p : pvcs) {
			if (p.service == null) {
				continue;
			}
			if (p.service.equals("pppoa")) {
				sb.append(String.format(Locale.ENGLISH, "0.%d.%d     %d    pppoa%d      pppoa_0_%d_%d  PPPoA   Disable  0.0.0.0\r\n", p.vpi, p.vci,
						conId++, p.index, p.vpi, p.vci));
			} else {
				sb.append(String.format(Locale.ENGLISH, "0.%d.%d     %d    br_0_%d_%d     atm%d       Bridge  Disable  N/A\r\n", p.vpi, p.vci,
						conId++, p.vpi, p.vci, p.index));
			}
		}
		if (ptmService != null) {
			sb.append(String.format(Locale.ENGLISH, "N/A        %d    br_0_1_1%s   %s      Bridge  Disable  N/A\r\n", conId,
					ptmService.contains(".") ? ptmService.substring(ptmService.indexOf('.')) : "", "ptm0.0"));
		}
		return sb.toString().trim();
	}

	private Pvc findPvc(int vpi, int vci) {
		for (Pvc p : pvcs) {
			if (p.vpi == vpi && p.vci == vci) {
				return p;
			}
		}
		return null;
	}

	private Pvc findIndex(int index) {
		for (Pvc p : pvcs) {
			if (p.index == index) {
				return p;
			}
		}
		return null;
	}

	private String wanCommand(String cmd) {
		String[] t = cmd.split("\\s+");
		if (t.length < 4) {
			return "wan: missing arguments";
		}
		boolean add = t[1].equals("add");
		boolean delete = t[1].equals("delete");
		if (t[2].equals("interface") && t[3].equals("atm") && t.length >= 5) {
			String[] a = t[4].split("\\.");
			int vpi = Integer.parseInt(a[1]);
			int vci = Integer.parseInt(a[2]);
			Pvc p = findPvc(vpi, vci);
			if (add) {
				if (p != null) {
					return "wan add interface: atm " + t[4] + " already exists";
				}
				int index = 0;
				while (findIndex(index) != null) {
					index++;
				}
				pvcs.add(new Pvc(vpi, vci, index, null));
				return "Interface atm" + index + " was configured successfully.";
			}
			if (delete) {
				if (p == null) {
					return "wan delete interface: atm " + t[4] + " does not exist";
				}
				pvcs.remove(p);
				return "Interface atm" + p.index + " was deleted successfully.";
			}
		}
		if (t[2].equals("service") && t[3].startsWith("atm")) {
			String ifName = t[3].contains("/") ? t[3].substring(0, t[3].indexOf('/')) : t[3];
			int index = Integer.parseInt(ifName.substring(3));
			Pvc p = findIndex(index);
			if (add) {
				if (p == null) {
					return "wan add service: interface atm" + index + " does not exist";
				}
				p.service = cmd.contains("--protocol pppoa") ? "pppoa" : "bridge";
				return "Service atm" + index + " was configured successfully.";
			}
			if (delete) {
				if (p == null || p.service == null) {
					return "wan delete service: atm" + index + " does not exist";
				}
				p.service = null;
				return "Service atm" + index + " was deleted successfully.";
			}
		}
		if (t[2].equals("service") && t[3].startsWith("pppoa")) {
			for (Pvc p : pvcs) {
				if ("pppoa".equals(p.service)) {
					p.service = null;
				}
			}
			return "Service pppoa was deleted successfully.";
		}
		if (t[3].startsWith("ptm")) {
			if (t[2].equals("service")) {
				if (add) {
					String vlan = option(cmd, "--vlan");
					ptmService = vlan == null ? "ptm0" : "ptm0." + vlan;
					return "Service ptm0 was configured successfully.";
				}
				ptmService = null;
				return "Service ptm0 was deleted successfully.";
			}
			return add ? "Interface ptm0 was configured successfully." : "Interface ptm0 was deleted successfully.";
		}
		return "wan: unknown command";
	}

	// ---- Conexant ----

	private String conexant(String cmd) {
		if (cmd.equals("get dsl config")) {
			return cxConfig();
		}
		if (cmd.equals("get atm vc intf")) {
			return cxVc();
		}
		if (cmd.equals("get dsl params")) {
			return cxParams();
		}
		if (cmd.equals("get dsl stats cntrs")) {
			return cxStats();
		}
		if (cmd.startsWith("modify dsl config ")) {
			String m = cmd.substring("modify dsl config ".length()).trim();
			if (m.equals("multi")) {
				pendingStandard = "Multimode";
			} else if (m.equals("adsl2plusauto")) {
				pendingStandard = "Adsl2PlusAuto";
			} else {
				return "Invalid value: " + m;
			}
			return "Set Done";
		}
		if (cmd.startsWith("modify atm vc intf ifname ")) {
			String[] t = cmd.split("\\s+");
			String name = t[5];
			String vpi = option(cmd, "vpi");
			String vci = option(cmd, "vci");
			if (!name.startsWith("aal5-") || vpi == null || vci == null) {
				return "Invalid arguments";
			}
			int index = Integer.parseInt(name.substring(5));
			Pvc old = findIndex(index);
			if (old == null) {
				return "Entry does not exist";
			}
			pendingPvcs.add(new Pvc(Integer.parseInt(vpi), Integer.parseInt(vci), index, name));
			return "Set Done";
		}
		if (cmd.equals("commit")) {
			if (pendingStandard != null) {
				standard = pendingStandard;
				pendingStandard = null;
			}
			for (Pvc p : pendingPvcs) {
				pvcs.remove(findIndex(p.index));
				pvcs.add(p);
			}
			pendingPvcs.clear();
			return "Commit Done";
		}
		return "Invalid command";
	}

	private static String cxLine(String k1, String v1, String k2, String v2) {
		return String.format(Locale.ENGLISH, "%-18s: %-22s%-19s: %s\r\n", k1, v1, k2, v2);
	}

	private String cxStandardName() {
		return standard.equals("ADSL2+") ? "Adsl2PlusAuto" : standard;
	}

	private String cxConfig() {
		StringBuilder sb = new StringBuilder("\r\n");
		sb.append(cxLine("Whip", "Disable", "Annex Type", "ADSL2/2+"));
		sb.append(cxLine("Standard", cxStandardName(), "Trellis coding", "Enable"));
		sb.append(cxLine("Conn Standard", showtime ? "ADSL2/2+" : "-", "Max Down Rate", "0x1ff"));
		sb.append(cxLine("TxStartBin", "6", "TxEndBin", "31"));
		sb.append(cxLine("RxStartBin", "6", "RxEndBin", "511"));
		sb.append(cxLine("Oper Status", showtime ? "Showtime/Data" : "Handshake", "Startup Progress", "0x0"));
		sb.append(String.format(Locale.ENGLISH, "%-18s: %s\r\n", "Profile", "Mii"));
		return sb.toString();
	}

	private String cxVc() {
		List<Pvc> sorted = new ArrayList<Pvc>(pvcs);
		StringBuilder sb = new StringBuilder();
		for (Pvc p : sorted) {
			sb.append(String.format(Locale.ENGLISH, "LowIf           : atm-0       VPI      : %-12sVCI      : %d\r\n", p.vpi, p.vci));
			sb.append(String.format(Locale.ENGLISH, "VC IfName       : %-12sVC Type         : PVC\r\n", p.service));
			sb.append("Admin Status    : Up          Oper Status     : Up\r\n");
			sb.append("AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n\r\n");
		}
		return sb.toString().trim();
	}

	private String cxParams() {
		StringBuilder sb = new StringBuilder("\r\n");
		sb.append(String.format(Locale.ENGLISH, "%-21s: %s\r\n", "Vendor ID", "0039"));
		sb.append(String.format(Locale.ENGLISH, "%-21s: %-20s%-22s: %s\r\n", "Standard", showtime ? "ADSL2/2+" : "-", "Trellis Coding", "-"));
		sb.append(String.format(Locale.ENGLISH, "%-21s: %-20s%-22s: %s\r\n", "Local Tx. Power(dB)", fmt(pwrUp), "Remote Tx.Power(dB)", fmt(pwrDown)));
		sb.append(String.format(Locale.ENGLISH, "%-21s: %-20s%-22s: %s\r\n", "Local Line Atten(dB)", fmt(attnDown), "Remote Line Atten(dB)", fmt(attnUp)));
		sb.append(String.format(Locale.ENGLISH, "%-21s: %-20s%-22s: %s\r\n", "Local SNR Margin(dB)", fmt(snrDown), "Remote SNR Margin(dB)", fmt(snrUp)));
		sb.append(String.format(Locale.ENGLISH, "%-21s: %-20d%-22s: %d\r\n", "Tx Line Rate(kbps)", upRate, "Rx Line Rate(kbps)", downRate));
		sb.append("\r\n           UpIntrlvd UpFast DownIntrlvd DownFast\r\n");
		sb.append("AS0(kbps): -         -      -           -\r\n");
		sb.append("LS0(kbps): -         -      -           -\r\n\r\n");
		sb.append("Upstream Bits Per Bin:\r\n");
		appendBins(sb, 64, true);
		sb.append("Downstream Bits Per Bin:\r\n");
		appendBins(sb, tones, false);
		sb.append(String.format(Locale.ENGLISH, "Rx Line Capability :  %d kbps        Tx Line Capability :   %d kbps\r\n", downMax, upMax));
		sb.append("SNR Margin Per Bin:\r\n");
		sb.append("Bin   0 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0");
		return sb.toString();
	}

	private void appendBins(StringBuilder sb, int count, boolean up) {
		for (int first = 0; first < count; first += 16) {
			sb.append(String.format(Locale.ENGLISH, "Bin %3d =", first));
			for (int b = first; b < first + 16; b++) {
				int bits = !showtime || b < 6 || (up ? b >= 32 : b < 32) ? 0 : 2 + (b * 7) % 13;
				sb.append("  ").append(Integer.toHexString(bits));
			}
			sb.append("\r\n");
		}
	}

	private String cxStats() {
		StringBuilder sb = new StringBuilder("\r\n");
		String[] kinds = { "FEC", "CRC", "NCD", "HEC" };
		for (String k : kinds) {
			sb.append(String.format(Locale.ENGLISH, "%-20s: %-15s%-14s: %s\r\n", "Near " + k + " Interleave", "-", "Near " + k + " Fast", "-"));
			sb.append(String.format(Locale.ENGLISH, "%-20s: %-15s%-14s: %s\r\n", "Far " + k + " Interleave", "-", "Far " + k + " Fast", "-"));
		}
		sb.append(String.format(Locale.ENGLISH, "%-20s: %-15s%-14s: %s\r\n", "Near OCD Interleave", "-", "Near OCD Fast", "-"));
		sb.append(String.format(Locale.ENGLISH, "%-20s: %-15d%-14s: %d\r\n", "Local HEC0", hecDown, "Rmt HEC0", hecUp));
		sb.append(String.format(Locale.ENGLISH, "%-20s: %-15d%-14s: %d\r\n", "Local FEC0", fecDown, "Rmt FEC0", fecUp));
		sb.append(String.format(Locale.ENGLISH, "%-20s: %-15d%-14s: %d\r\n", "Local CRC0", crcDown, "Rmt CRC0", crcUp));
		sb.append(String.format(Locale.ENGLISH, "%-20s: %-15d%-14s: %d\r\n", "Local ES", 1, "Rmt ES", 0));
		return sb.toString();
	}
}
