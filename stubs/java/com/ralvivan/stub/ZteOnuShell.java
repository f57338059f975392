/*
 * Stand-in for the shell of a ZTE ONU (ZTE X660 GPON / X460 EPON) reached over telnet by ONU control
 * the StOnuInspect stack (OnuCmdsZte and its handlers): "sendcmd 71 ..." debug commands, "sendcmd 1 DB ...",
 * "setmac ..." tags. Every answer is computed from the shell's own state; the caller adds the "/ # " prompt.
 */
package com.ralvivan.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZteOnuShell {

	/** One WAN connection made with "wancdbg addtestwan..." */
	static class Wan {
		int id;
		String mode;        // PPPoE / DHCP / Bridge / Static
		String vlanMode;    // Tag / Untag / Transparent
		int vlanId;
		String user = "";
		String pwd = "";
		String servList;
		String ip = "0.0.0.0";
		String connStatus;
	}

	private final boolean gpon;
	private final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();
	private final List<Wan> wans = new ArrayList<Wan>();
	private final Map<String, String> traces = new LinkedHashMap<String, String>();
	private int nextWanId = 1;
	private String loid = "";
	private String loidPwd = "";
	private int bindMode = 1;
	private int pppoeSimuState = 0; // 0 idle, 1 dialing, 2 success
	private String acsUrl = "", acsUser = "", acsPwd = "", reqUser = "", reqPwd = "", oui = "", cpeSn = "";
	private int registStep = -1;
	private boolean saved = false;
	private double rxPower = -18.52;

	private static final String[] REGIST_STEPS = { "REGISTER_OLT", "REGISTER_OLT_OK", "REGISTER_OK_DOWN_BUSINESS",
			"REGISTER_OK" };

	public ZteOnuShell(boolean gpon) {
		this.gpon = gpon;
		tags.put(32769, "00:1A:06:11:22:33");   // EPON MAC
		tags.put(2176, "5A544547");            // GPON SN prefix "ZTEG"
		tags.put(2177, "1A2B3C4D");            // GPON SN
		tags.put(2178, "31323334353637383930"); // GPON SN password "1234567890"
		for (int i = 0; i < 5; i++) {
			tags.put(256 + i, String.format(Locale.ENGLISH, "00:1A:06:11:22:%02X", 0x40 + i));
		}
	}

	/** The banner the ONU prints on connect. */
	public String banner() {
		return (gpon ? "ZTE X660" : "ZTE X460") + " login: ";
	}

	public synchronized boolean isSaved() {
		return saved;
	}

	public synchronized int wanCount() {
		return wans.size();
	}

	/** Sets the connection state every WAN reports ("Connected" / "Disconnected"), as the OLT side would. */
	public synchronized void setWanConnStatus(String status) {
		for (Wan w : wans) {
			w.connStatus = status;
		}
	}

	/**
	 * Runs one command line and returns its output (lines separated by "\r\n"), without the prompt.
	 */
	public synchronized String handle(String line) {
		String[] a = line.trim().split("\\s+");
		if (a.length == 0 || a[0].isEmpty()) {
			return "";
		}
		if ("setmac".equals(a[0])) {
			return setmac(a);
		}
		if ("sendcmd".equals(a[0]) && a.length >= 3) {
			if ("1".equals(a[1]) && "DB".equals(a[2]) && a.length >= 4) {
				if ("save".equals(a[3])) {
					saved = true;
					return "DB save success";
				}
				if ("rreset".equals(a[3])) {
					reset();
					return "DB reset success";
				}
			}
			if ("71".equals(a[1])) {
				String[] rest = new String[a.length - 3];
				System.arraycopy(a, 3, rest, 0, rest.length);
				if ("pondbg".equals(a[2])) {
					return pondbg(rest);
				}
				if ("wancdbg".equals(a[2])) {
					return wancdbg(rest);
				}
				if ("othertest".equals(a[2]) && rest.length > 1 && "tr069test".equals(rest[0])) {
					return tr069test(rest);
				}
				if ("trace".equals(a[2]) && rest.length > 1) {
					traces.put(rest[0], rest[1]);
					return "trace " + rest[0] + " " + rest[1] + " success";
				}
			}
		}
		if ("ifconfig".equals(a[0])) {
			return "";
		}
		return "-sh: " + a[0] + ": not found";
	}

	private void reset() {
		wans.clear();
		loid = "";
		loidPwd = "";
		bindMode = 1;
		saved = false;
	}

	private String setmac(String[] a) {
		if (a.length >= 2 && "show".equals(a[1])) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				sb.append(String.format(Locale.ENGLISH, "MAC%d[ID:   %d] is set to %s\r\n", i + 1, 256 + i,
						tags.get(256 + i)));
			}
			return sb.toString().trim();
		}
		if (a.length >= 3 && "2".equals(a[1])) {
			String v = tags.get(Integer.parseInt(a[2]));
			if (v == null) {
				return "get tag fail";
			}
			return "get tag:" + toBytes(v) + " tag end";
		}
		if (a.length >= 4 && "1".equals(a[1])) {
			tags.put(Integer.parseInt(a[2]), a[3]);
			return "set tag success";
		}
		return "Usage: setmac 1|2|show";
	}

	/** "00:1A:.." or hex digits -> "00 1A ..". */
	private static String toBytes(String v) {
		String hex = v.replace(":", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 2 <= hex.length(); i += 2) {
			sb.append(hex, i, i + 2).append(' ');
		}
		return sb.toString().trim();
	}

	private String pondbg(String[] a) {
		if (a.length == 0) {
			return "Usage: pondbg";
		}
		String c = a[0];
		if ("getdevinfo".equals(c)) {
			return "ModelName:" + (gpon ? "ZXHN F660" : "ZXHN F460") + "\r\nManufacturerOUI:" + oui
					+ "\r\nSoftwareVersion:V6.0.10P2T2.10\r\nSoftwareVerExtent:V6.0.10P2T2";
		}
		if ("getloidinfo".equals(c)) {
			return "Onu Loid:" + loid + "\r\nOnu LoidPwd:" + loidPwd + "\r\nOnu LoidState:" + (loid.isEmpty() ? 0 : 1);
		}
		if ("setloid".equals(c) && a.length > 1) {
			loid = a[1];
			return "set loid success";
		}
		if ("setloidpwd".equals(c) && a.length > 1) {
			loidPwd = a[1];
			return "set loidpwd success";
		}
		if ("getponlinkstate".equals(c)) {
			boolean auth = !loid.isEmpty();
			return "ConnectState:1\r\nOnu LossInfo:0\r\nOnu AuthStatus:" + (auth ? 0 : 1)
					+ "\r\nOptical TxPower:2.10(dbm)\r\nOptical RxPower:" + String.format(Locale.ENGLISH, "%.2f(dbm)", rxPower)
					+ "\r\nOptical Temperature:45.0\r\nOptical SupplyVoltage:3.30(V)\r\nOptical BiasCurrent:12.0(mA)"
					+ "\r\ngpon Onu RegState:" + (auth ? 5 : 2) + "\r\ngpon Onu LoidState:" + (auth ? 1 : 0);
		}
		if ("reboot".equals(c)) {
			return "rebooting";
		}
		return "pondbg " + c + " fail";
	}

	private Wan findWan(String id) {
		for (Wan w : wans) {
			if (String.valueOf(w.id).equals(id.trim())) {
				return w;
			}
		}
		return null;
	}

	private String wancdbg(String[] a) {
		if (a.length == 0) {
			return "Usage: wancdbg";
		}
		String c = a[0];
		if ("lsttestwan".equals(c)) {
			StringBuilder sb = new StringBuilder();
			for (Wan w : wans) {
				sb.append("WAN InstID:").append(w.id).append("\r\n");
			}
			return sb.toString().trim();
		}
		if ("showtestwan".equals(c) && a.length > 1) {
			Wan w = findWan(a[1]);
			if (w == null) {
				return "wan " + a[1] + " fail: not exist";
			}
			return "WANC Name:" + w.id + "_" + w.servList.replace(',', '_') + "_" + (w.mode.equals("Bridge") ? "B" : "R")
					+ "_VID_" + (w.vlanId > 0 ? w.vlanId : "") + "\r\nmode:" + w.mode + "\r\nVlan mode:" + w.vlanMode
					+ "\r\nVLAN ID:" + w.vlanId + "\r\nIP Address:" + w.ip + "\r\nSubnetMask:255.255.255.0\r\nGateWay:0.0.0.0"
					+ "\r\nDNS1:0.0.0.0,DNS2:0.0.0.0\r\nUsername:" + w.user + "\r\nPwd:" + w.pwd + "\r\nServlist:"
					+ w.servList + "\r\nNAT Enabled:1\r\nconn_status:" + w.connStatus;
		}
		if ("deltestwan".equals(c) && a.length > 1) {
			Wan w = findWan(a[1]);
			if (w == null) {
				return "del wan fail";
			}
			wans.remove(w);
			return "del wan success";
		}
		if (c.startsWith("addtestwan") && a.length > 2) {
			Wan w = new Wan();
			int i = 1;
			int vlan = Integer.parseInt(a[i++]);
			w.vlanMode = vlan == 2 ? "Tag" : vlan == 1 ? "Transparent" : "Untag";
			if (vlan == 2) {
				w.vlanId = Integer.parseInt(a[i++]);
			}
			if ("addtestwanppp".equals(c)) {
				w.mode = "PPPoE";
				w.user = a[i++];
				w.pwd = a[i++];
			} else if ("addtestwanbr".equals(c)) {
				w.mode = "Bridge";
			} else if ("addtestwanstatic".equals(c)) {
				w.mode = "Static";
				w.ip = a[i++];
			} else {
				w.mode = "DHCP";
			}
			w.servList = i < a.length ? a[a.length - 1] : "INTERNET";
			w.connStatus = "Connecting";
			w.id = nextWanId++;
			wans.add(w);
			return "add wan success";
		}
		if ("getbindmode".equals(c)) {
			String[] names = { "none", "internet", "iptv" };
			return "fttxcmd success\r\nbindmode " + bindMode + " " + names[bindMode];
		}
		if ("setbindmode".equals(c) && a.length > 1) {
			bindMode = Integer.parseInt(a[1]);
			return "fttxcmd success";
		}
		if ("pppoeSimuStart".equals(c)) {
			pppoeSimuState = 1;
			return "pppoeSimuStart success";
		}
		if ("pppoeSimuStop".equals(c)) {
			pppoeSimuState = 0;
			return "pppoeSimuStop success";
		}
		if ("pppoeSimuGet".equals(c)) {
			int state = pppoeSimuState;
			if (pppoeSimuState == 1) {
				pppoeSimuState = 2; // the dial completes between two queries
			}
			return "portState:" + state + "\r\nisSsucceed:" + (state == 2 ? 1 : 0) + "\r\nErrCode:0\r\ntFailReason:0";
		}
		return "wancdbg " + c + " fail";
	}

	private String tr069test(String[] a) {
		String c = a[1];
		if ("showitmsconn".equals(c)) {
			return "URL:" + acsUrl + "\r\nUsername:" + acsUser + "\r\nPassword:" + acsPwd;
		}
		if ("showitmsconnrequest".equals(c)) {
			return "Username:" + reqUser + "\r\nPassword:" + reqPwd;
		}
		if ("showouisn".equals(c)) {
			return "OUI:" + oui + "\r\nSN:" + cpeSn;
		}
		if ("showtr069status".equals(c)) {
			return "InformStatus:" + (registStep >= 3 ? "SETCONFIG_SUCCESS" : "NO_INFORM");
		}
		if ("showregist".equals(c)) {
			if (registStep < 0) {
				return "REGISTER_POK";
			}
			String s = REGIST_STEPS[registStep];
			// the registration moves on (two steps) between two queries
			registStep = Math.min(registStep + 2, REGIST_STEPS.length - 1);
			return s;
		}
		if ("regist".equals(c) && a.length > 2) {
			loid = a[2];
			if (a.length > 3) {
				loidPwd = a[3];
			}
			registStep = 0;
			return "regist success";
		}
		if ("setitmsconn".equals(c) && a.length > 4) {
			acsUrl = a[2];
			acsUser = a[3];
			acsPwd = a[4];
			return "setitmsconn success";
		}
		if ("setitmsconnrequest".equals(c) && a.length > 3) {
			reqUser = a[2];
			reqPwd = a[3];
			return "setitmsconnrequest success";
		}
		if ("setoui".equals(c) && a.length > 2) {
			oui = a[2];
			return "setoui success";
		}
		if ("setsn".equals(c) && a.length > 2) {
			cpeSn = a[2];
			return "setsn success";
		}
		return "tr069test " + c + " fail";
	}
}
