/*
 * Stand-in for the device's root shell (sh -c on ST306B/307/317/907, /system/bin/senteragent on the others).
 * It plays, from its own state: getprop/setprop (android.os.SystemProperties), busybox ifconfig/route for
 * eth0 and ppp0, start/stop of the LAN power scripts (openlan/closelan), dhcpcd (dhcpcd-eth, dhcpcd -L eth0),
 * pppd_aim_pppoe (good account: ppp0 up; bad password: pppd exit code 19; no eth0 link: 8), cat of
 * /proc/net/dev, of the ppp0/eth0 operstate and of any file under the device root, echo into files, ps/kill,
 * touch/mkdir/rm/chmod/chown under the device root, and records am broadcast/start.
 * Pipes to busybox grep/awk '{print $N}'/tr -d are applied to the output.
 * Used only when DeviceRoot is set; tests set the account, the DHCP lease and the traffic through its methods.
 */
package com.ralvivan.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class FakeDeviceShell {

	private static FakeDeviceShell instance = new FakeDeviceShell();

	public static synchronized FakeDeviceShell get() {
		return instance;
	}

	/** A fresh device: NIC unpowered but working, no lease, account user/password "user"/"pass". */
	public static synchronized FakeDeviceShell reset() {
		instance = new FakeDeviceShell();
		return instance;
	}

	static final class Nic {
		final String name;
		boolean present;
		boolean up;
		String ip;
		String mask;
		String mac;
		long rx;
		long tx;

		Nic(String name, String mac) {
			this.name = name;
			this.mac = mac;
		}
	}

	private final Nic eth0 = new Nic("eth0", "00:1a:06:5e:4a:21");
	private final Nic ppp0 = new Nic("ppp0", null);
	private final Map<String, String> defaultRoutes = new LinkedHashMap<>(); // nic -> gateway
	private final TreeSet<String> knownProps = new TreeSet<>();
	private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());
	private boolean nicWorks = true;
	private String[] lease; // ip, mask, gw, dns1, dns2
	private String pppUser = "user";
	private String pppPassword = "pass";
	private String[] pppPeer = { "10.64.0.7", "10.64.0.1", "202.96.128.86", "202.96.134.133" };
	private boolean dhcpcdRunning;

	// ---- set-up used by tests ------------------------------------------------------------------

	/** Whether the network card comes up when powered (false: a NIC that cannot open). */
	public synchronized FakeDeviceShell setNicWorks(boolean works) {
		this.nicWorks = works;
		return this;
	}

	/** Powers the NIC and brings eth0 up, as after openlan. */
	public synchronized FakeDeviceShell powerNic() {
		if (nicWorks) {
			eth0.present = true;
			eth0.up = true;
		}
		return this;
	}

	/** The lease the DHCP server on the LAN hands out; null: no DHCP server. */
	public synchronized FakeDeviceShell setDhcpLease(String ip, String mask, String gateway, String dns1, String dns2) {
		this.lease = ip == null ? null : new String[] { ip, mask, gateway, dns1, dns2 };
		return this;
	}

	/** The account the PPPoE server accepts. */
	public synchronized FakeDeviceShell setPppoeAccount(String user, String password) {
		this.pppUser = user;
		this.pppPassword = password;
		return this;
	}

	/** Bytes received and sent on a node since it came up. */
	public synchronized FakeDeviceShell addTraffic(String node, long rx, long tx) {
		Nic nic = nic(node);
		nic.rx += rx;
		nic.tx += tx;
		return this;
	}

	public synchronized boolean isEth0Present() {
		return eth0.present;
	}

	/** true while pppd runs without a link yet. */
	public synchronized boolean isPppDialing() {
		pppQueriesSinceStart++;
		return !ppp0.up && "running".equals(prop("init.svc.pppd_aim_pppoe"));
	}

	public synchronized boolean isPpp0Up() {
		return ppp0.up;
	}

	public synchronized String getEth0Ip() {
		return eth0.ip;
	}

	public synchronized String getEth0Mask() {
		return eth0.mask;
	}

	public synchronized String getDefaultGateway(String nic) {
		return defaultRoutes.get(nic);
	}

	public List<String> getCommands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	public List<String> getBroadcasts() {
		synchronized (broadcasts) {
			return new ArrayList<>(broadcasts);
		}
	}

	// ---- the shell -------------------------------------------------------------------------------

	Process start(String commandLine) {
		commands.add(commandLine);
		List<String> out = new ArrayList<>();
		List<String> err = new ArrayList<>();
		synchronized (this) {
			run(commandLine, out, err);
		}
		return new FakeProcess(out, err);
	}

	private void run(String commandLine, List<String> out, List<String> err) {
		List<String> stages = splitPipes(commandLine);
		List<String> first = tokenize(stages.get(0));
		String redirect = null;
		boolean append = false;
		for (int i = 0; i < first.size(); i++) {
			String t = first.get(i);
			if (t.startsWith(">")) {
				append = t.startsWith(">>");
				String target = t.substring(append ? 2 : 1);
				if (target.isEmpty() && i + 1 < first.size()) {
					target = first.get(i + 1);
					first.remove(i + 1);
				}
				first.remove(i);
				redirect = target;
				break;
			}
		}
		if (first.isEmpty()) {
			return;
		}
		List<String> lines = new ArrayList<>();
		command(first, lines, err);
		for (int s = 1; s < stages.size(); s++) {
			lines = filter(tokenize(stages.get(s)), lines);
		}
		if (redirect != null) {
			writeFile(redirect, lines, append, err);
		} else {
			out.addAll(lines);
		}
	}

	private void command(List<String> a, List<String> out, List<String> err) {
		if (a.get(0).equals("busybox") && a.size() > 1) {
			a = new ArrayList<>(a.subList(1, a.size()));
		}
		String cmd = a.get(0);
		switch (cmd) {
		case "getprop":
			if (a.size() > 1) {
				out.add(prop(a.get(1)));
			} else {
				for (String k : knownProps) {
					out.add("[" + k + "]: [" + prop(k) + "]");
				}
			}
			return;
		case "setprop":
			setProp(a.get(1), a.size() > 2 ? a.get(2) : "");
			return;
		case "ifconfig":
			ifconfig(a, out, err);
			return;
		case "route":
			route(a, out, err);
			return;
		case "start":
			service(a.get(1), true);
			return;
		case "stop":
			service(a.get(1), false);
			return;
		case "/system/etc/openlan.sh":
			service("openlan", true);
			return;
		case "/system/etc/closelan.sh":
			service("closelan", true);
			return;
		case "dhcpcd":
			dhcp();
			return;
		case "cat":
			for (int i = 1; i < a.size(); i++) {
				cat(a.get(i), out, err);
			}
			return;
		case "echo":
			out.add(String.join(" ", a.subList(1, a.size())));
			return;
		case "ps":
			out.add("USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME");
			if (dhcpcdRunning) {
				out.add("dhcp      1402  1     1012   420   c01a7d34 4000a3e4 S dhcpcd");
			}
			if (ppp0.up) {
				out.add("root      1510  1     1400   640   c01a7d34 4000a3e4 S pppd");
			}
			return;
		case "kill":
			if (a.size() > 1 && a.get(1).equals("1402")) {
				dhcpcdRunning = false;
			} else if (a.size() > 1 && a.get(1).equals("1510")) {
				pppDown(0);
			}
			return;
		case "am":
			broadcasts.add(String.join(" ", a));
			return;
		case "touch":
			for (int i = 1; i < a.size(); i++) {
				try {
					DeviceRoot.file(a.get(i)).createNewFile();
				} catch (IOException e) {
					err.add("touch: " + a.get(i) + ": " + e.getMessage());
				}
			}
			return;
		case "mkdir":
			for (int i = 1; i < a.size(); i++) {
				if (!a.get(i).startsWith("-")) {
					new File(DeviceRoot.path(a.get(i))).mkdirs();
				}
			}
			return;
		case "rm":
			for (int i = 1; i < a.size(); i++) {
				if (!a.get(i).startsWith("-")) {
					delete(new File(DeviceRoot.path(a.get(i))));
				}
			}
			return;
		case "chmod":
		case "chown":
		case "cp":
		case "killall":
		case "udpsvd":
		case "sync":
			return;
		default:
			err.add("sh: " + cmd + ": not found");
		}
	}

	// ---- network model ---------------------------------------------------------------------------

	private Nic nic(String name) {
		if ("eth0".equals(name)) {
			return eth0;
		}
		if ("ppp0".equals(name)) {
			return ppp0;
		}
		return null;
	}

	private void ifconfig(List<String> a, List<String> out, List<String> err) {
		int i = 1;
		if (i < a.size() && a.get(i).equals("-a")) {
			i++;
		}
		if (i >= a.size()) {
			for (Nic n : Arrays.asList(eth0, ppp0)) {
				if (n.present && (n.up || a.contains("-a"))) {
					describe(n, out);
				}
			}
			return;
		}
		Nic n = nic(a.get(i));
		if (n == null || !n.present) {
			err.add("ifconfig: " + a.get(i) + ": error fetching interface information: Device not found");
			return;
		}
		i++;
		if (i >= a.size()) {
			describe(n, out);
			return;
		}
		String op = a.get(i);
		if (op.equals("up")) {
			n.up = true;
		} else if (op.equals("down")) {
			n.up = false;
			defaultRoutes.remove(n.name);
		} else if (op.equals("hw") && i + 2 < a.size()) {
			n.mac = normalizeMac(a.get(i + 2));
		} else if (isIpv4(op)) {
			String mask = "255.255.255.0";
			if (i + 2 < a.size() && a.get(i + 1).equals("netmask")) {
				mask = a.get(i + 2);
				if (!isIpv4(mask)) {
					err.add("ifconfig: bad address '" + mask + "'");
					return;
				}
			}
			n.ip = op;
			n.mask = mask;
			n.up = true;
		} else {
			err.add("ifconfig: bad address '" + op + "'");
		}
	}

	private void describe(Nic n, List<String> out) {
		if (n == ppp0) {
			out.add("ppp0      Link encap:Point-to-Point Protocol  ");
			out.add("          inet addr:" + n.ip + "  P-t-P:" + pppPeer[1] + "  Mask:255.255.255.255");
		} else {
			out.add(n.name + "      Link encap:Ethernet  HWaddr " + n.mac.toUpperCase() + "  ");
			if (n.ip != null) {
				out.add("          inet addr:" + n.ip + "  Bcast:" + broadcast(n.ip, n.mask) + "  Mask:" + n.mask);
			}
		}
		out.add("          " + (n.up ? "UP " : "") + "BROADCAST " + (n.up ? "RUNNING " : "") + "MULTICAST  MTU:1500  Metric:1");
		out.add("          RX packets:" + n.rx / 1000 + " errors:0 dropped:0 overruns:0 frame:0");
		out.add("          TX packets:" + n.tx / 1000 + " errors:0 dropped:0 overruns:0 carrier:0");
		out.add("          collisions:0 txqueuelen:1000 ");
		out.add("          RX bytes:" + n.rx + " (" + n.rx / 1024 + ".0 KiB)  TX bytes:" + n.tx + " (" + n.tx / 1024 + ".0 KiB)");
		out.add("");
	}

	private static String normalizeMac(String mac) {
		String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < hex.length() && i < 12; i += 2) {
			sb.append(sb.length() > 0 ? ":" : "").append(hex, i, i + 2);
		}
		return sb.toString();
	}

	private static String broadcast(String ip, String mask) {
		long i = toLong(ip);
		long m = toLong(mask);
		long b = (i & m) | (~m & 0xffffffffL);
		return ((b >> 24) & 255) + "." + ((b >> 16) & 255) + "." + ((b >> 8) & 255) + "." + (b & 255);
	}

	private static long toLong(String ip) {
		String[] p = ip.split("\\.");
		return (Long.parseLong(p[0]) << 24) | (Long.parseLong(p[1]) << 16) | (Long.parseLong(p[2]) << 8) | Long.parseLong(p[3]);
	}

	private static boolean isIpv4(String s) {
		String[] p = s.split("\\.", -1);
		if (p.length != 4) {
			return false;
		}
		for (String q : p) {
			if (q.isEmpty() || q.length() > 3 || !q.chars().allMatch(Character::isDigit) || Integer.parseInt(q) > 255) {
				return false;
			}
		}
		return true;
	}

	private void route(List<String> a, List<String> out, List<String> err) {
		if (a.size() == 1) {
			out.add("Kernel IP routing table");
			out.add("Destination     Gateway         Genmask         Flags Metric Ref    Use Iface");
			for (Map.Entry<String, String> e : defaultRoutes.entrySet()) {
				out.add(String.format("%-15s %-15s %-15s %-5s %-6s %-6s %3s %s", "default", e.getValue(), "0.0.0.0", "UG", "0", "0", "0", e.getKey()));
			}
			for (Nic n : Arrays.asList(eth0, ppp0)) {
				if (n.present && n.up && n.ip != null && n == eth0) {
					String net = broadcast(n.ip, n.mask);
					long netl = toLong(n.ip) & toLong(n.mask);
					net = ((netl >> 24) & 255) + "." + ((netl >> 16) & 255) + "." + ((netl >> 8) & 255) + "." + (netl & 255);
					out.add(String.format("%-15s %-15s %-15s %-5s %-6s %-6s %3s %s", net, "*", n.mask, "U", "0", "0", "0", n.name));
				}
			}
			return;
		}
		if (a.size() >= 4 && a.get(1).equals("del") && a.get(2).equals("default")) {
			if (defaultRoutes.remove(a.get(3)) == null) {
				err.add("route: SIOCDELRT: No such process");
			}
			return;
		}
		if (a.size() >= 6 && a.get(1).equals("add") && a.get(2).equals("default") && a.get(3).equals("gw")) {
			Nic n = nic(a.get(5));
			if (n == null || !n.present || !n.up || n.ip == null || !isIpv4(a.get(4))) {
				err.add("route: SIOCADDRT: No such process");
				return;
			}
			defaultRoutes.put(n.name, a.get(4));
			return;
		}
		err.add("route: invalid argument");
	}

	private void service(String name, boolean start) {
		if (name.equals("openlan") && start) {
			setProp("init.svc.openlan", "stopped");
			powerNic();
			return;
		}
		if (name.equals("closelan") && start) {
			setProp("init.svc.closelan", "stopped");
			eth0.present = false;
			eth0.up = false;
			eth0.ip = null;
			defaultRoutes.remove("eth0");
			return;
		}
		if (name.startsWith("dhcpcd")) {
			if (start) {
				dhcp();
			} else {
				dhcpcdRunning = false;
				setProp("init.svc." + name, "stopped");
			}
			return;
		}
		if (name.equals("pppd_aim_pppoe")) {
			if (start) {
				dial();
			} else {
				pppDown(5);
			}
			return;
		}
		setProp("init.svc." + name, start ? "running" : "stopped");
	}

	/** dhcpcd binds the lease a moment after it starts, as on the device (callers drop the old route meanwhile). */
	private void dhcp() {
		dhcpcdRunning = true;
		setProp("init.svc.dhcpcd-eth", "running");
		Thread binder = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(DHCP_BIND_DELAY_MS);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (FakeDeviceShell.this) {
					bindLease();
				}
			}
		}, "fake-dhcpcd");
		binder.setDaemon(true);
		binder.start();
	}

	private static final long DHCP_BIND_DELAY_MS = 200;

	private void bindLease() {
		if (!dhcpcdRunning || !eth0.present || !eth0.up || lease == null) {
			return;
		}
		eth0.ip = lease[0];
		eth0.mask = lease[1];
		defaultRoutes.put("eth0", lease[2]);
		setProp("dhcp.eth0.ipaddress", lease[0]);
		setProp("dhcp.eth0.mask", lease[1]);
		setProp("dhcp.eth0.gateway", lease[2]);
		setProp("dhcp.eth0.dns1", lease[3]);
		setProp("dhcp.eth0.dns2", lease[4]);
		setProp("net.eth0.dns1", lease[3]);
		setProp("net.eth0.dns2", lease[4]);
	}

	/** pppd runs (dialing) for a moment, then brings ppp0 up or exits with its code, as on the device. */
	private void dial() {
		final int generation = ++pppGeneration;
		pppQueriesSinceStart = 0;
		setProp("net.gprs.ppp-exit", "");
		setProp("init.svc.pppd_aim_pppoe", "running");
		Thread pppd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(PPP_NEGOTIATION_MS);
					// the first status query sees the dial in progress; it ends after the next one (bounded wait)
					for (int i = 0; i < 100 && pppQueriesSinceStart < 2; i++) {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					return;
				}
				synchronized (FakeDeviceShell.this) {
					if (generation == pppGeneration) {
						negotiate();
					}
				}
			}
		}, "fake-pppd");
		pppd.setDaemon(true);
		pppd.start();
	}

	private static final long PPP_NEGOTIATION_MS = 300;
	private int pppGeneration;
	private volatile int pppQueriesSinceStart;

	private void negotiate() {
		String[] account = readAccount();
		if (!eth0.present || !eth0.up) {
			pppDown(8);
			return;
		}
		if (account == null || !account[0].equals(pppUser) || !account[1].equals(pppPassword)) {
			pppDown(19);
			return;
		}
		ppp0.present = true;
		ppp0.up = true;
		ppp0.ip = pppPeer[0];
		ppp0.rx = 0;
		ppp0.tx = 0;
		setProp("init.svc.pppd_aim_pppoe", "running");
		setProp("net.ppp0.local-ip", pppPeer[0]);
		setProp("net.ppp0.remote-ip", pppPeer[1]);
		setProp("net.ppp0.dns1", pppPeer[2]);
		setProp("net.ppp0.dns2", pppPeer[3]);
	}

	private void pppDown(int exitCode) {
		pppGeneration++;
		ppp0.present = false;
		ppp0.up = false;
		ppp0.ip = null;
		defaultRoutes.remove("ppp0");
		setProp("init.svc.pppd_aim_pppoe", "stopped");
		setProp("net.gprs.ppp-exit", String.valueOf(exitCode));
		setProp("net.ppp0.local-ip", "");
		setProp("net.ppp0.remote-ip", "");
	}

	private String[] readAccount() {
		File f = new File(DeviceRoot.path(AIM_INFO));
		if (!f.isFile()) {
			return null;
		}
		try {
			String[] t = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim().split("\\s+");
			if (t.length == 4 && t[0].equals("user") && t[2].equals("password")) {
				return new String[] { t[1], t[3] };
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	private static final String AIM_INFO = "/data/data/com.android.providers.telephony/aimInfo";

	// ---- files -------------------------------------------------------------------------------------

	private void cat(String path, List<String> out, List<String> err) {
		if (path.equals("/proc/net/dev")) {
			out.add("Inter-|   Receive                                                |  Transmit");
			out.add(" face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed");
			out.add("    lo:       0       0    0    0    0     0          0         0        0       0    0    0    0     0       0          0");
			for (Nic n : Arrays.asList(eth0, ppp0)) {
				if (n.present) {
					out.add(String.format("%6s:%8d %7d    0    0    0     0          0         0 %8d %7d    0    0    0     0       0          0",
							n.name, n.rx, n.rx / 1000, n.tx, n.tx / 1000));
				}
			}
			return;
		}
		if (path.startsWith("/sys/class/net/") && path.endsWith("/operstate")) {
			if (path.contains("ppp0")) {
				pppQueriesSinceStart++;
			}
			Nic n = nic(path.substring("/sys/class/net/".length(), path.length() - "/operstate".length()));
			if (n != null && n.present) {
				out.add(n == ppp0 ? "unknown" : (n.up ? "up" : "down"));
			} else {
				err.add("cat: " + path + ": No such file or directory");
			}
			return;
		}
		File f = new File(DeviceRoot.path(path));
		if (!f.isFile()) {
			err.add("cat: " + path + ": No such file or directory");
			return;
		}
		try {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			for (String line : text.split("\n")) {
				out.add(line);
			}
		} catch (IOException e) {
			err.add("cat: " + path + ": " + e.getMessage());
		}
	}

	private void writeFile(String path, List<String> lines, boolean append, List<String> err) {
		File f = DeviceRoot.file(path);
		try (OutputStream os = new FileOutputStream(f, append)) {
			for (String l : lines) {
				os.write((l + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			err.add("sh: can't create " + path + ": " + e.getMessage());
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	// ---- properties --------------------------------------------------------------------------------

	private String prop(String key) {
		return android.os.SystemProperties.get(key, "");
	}

	private void setProp(String key, String value) {
		knownProps.add(key);
		android.os.SystemProperties.set(key, value);
	}

	// ---- pipes -------------------------------------------------------------------------------------

	private static List<String> filter(List<String> stage, List<String> in) {
		if (!stage.isEmpty() && stage.get(0).equals("busybox")) {
			stage = stage.subList(1, stage.size());
		}
		List<String> out = new ArrayList<>();
		if (stage.isEmpty()) {
			return in;
		}
		switch (stage.get(0)) {
		case "grep": {
			String pattern = stage.get(stage.size() - 1);
			for (String l : in) {
				if (l.contains(pattern)) {
					out.add(l);
				}
			}
			return out;
		}
		case "awk": {
			String prog = stage.get(1).replace(" ", "");
			int n = Integer.parseInt(prog.replaceAll("[^0-9]", ""));
			for (String l : in) {
				String[] f = l.trim().split("\\s+");
				out.add(n == 0 ? l : (n <= f.length && !l.trim().isEmpty() ? f[n - 1] : ""));
			}
			return out;
		}
		case "tr": {
			String chars = stage.get(stage.size() - 1);
			for (String l : in) {
				StringBuilder sb = new StringBuilder();
				for (char c : l.toCharArray()) {
					if (chars.indexOf(c) < 0) {
						sb.append(c);
					}
				}
				out.add(sb.toString());
			}
			return out;
		}
		default:
			return in;
		}
	}

	private static List<String> splitPipes(String line) {
		List<String> parts = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		for (char c : line.toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
				cur.append(c);
			} else if (c == '\'' || c == '"') {
				quote = c;
				cur.append(c);
			} else if (c == '|') {
				parts.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		parts.add(cur.toString());
		return parts;
	}

	/** Shell words: single and double quotes, backslash escapes outside single quotes, '>' as its own word. */
	private static List<String> tokenize(String s) {
		List<String> words = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean inWord = false;
		char quote = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote == '\'') {
				if (c == '\'') {
					quote = 0;
				} else {
					cur.append(c);
				}
			} else if (quote == '"') {
				if (c == '"') {
					quote = 0;
				} else {
					cur.append(c);
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
				inWord = true;
			} else if (c == '\\' && i + 1 < s.length()) {
				cur.append(s.charAt(++i));
				inWord = true;
			} else if (Character.isWhitespace(c) || c == '&') {
				if (inWord) {
					words.add(cur.toString());
					cur.setLength(0);
					inWord = false;
				}
			} else if (c == '>') {
				if (inWord) {
					words.add(cur.toString());
					cur.setLength(0);
					inWord = false;
				}
				if (i + 1 < s.length() && s.charAt(i + 1) == '>') {
					words.add(">>");
					i++;
				} else {
					words.add(">");
				}
			} else {
				cur.append(c);
				inWord = true;
			}
		}
		if (inWord) {
			words.add(cur.toString());
		}
		return words;
	}

	private static final class FakeProcess extends Process {
		private final InputStream out;
		private final InputStream err;
		private final int exit;

		FakeProcess(List<String> out, List<String> err) {
			this.out = new ByteArrayInputStream(join(out));
			this.err = new ByteArrayInputStream(join(err));
			this.exit = err.isEmpty() ? 0 : 1;
		}

		private static byte[] join(List<String> lines) {
			StringBuilder sb = new StringBuilder();
			for (String l : lines) {
				sb.append(l).append('\n');
			}
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public OutputStream getOutputStream() {
			return new ByteArrayOutputStream();
		}

		@Override
		public InputStream getInputStream() {
			return out;
		}

		@Override
		public InputStream getErrorStream() {
			return err;
		}

		@Override
		public int waitFor() {
			return exit;
		}

		@Override
		public int exitValue() {
			return exit;
		}

		@Override
		public void destroy() {
		}
	}
}
