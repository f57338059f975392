/*
 * Stand-in for the ST327A/ST327V2 root network daemon behind the abstract local socket
 * "cn.com.senter.ethernet.local.socket.namespace". It reads one framed OperateBean per connection
 * ([int32 length][Parcel bytes], see LocalSocketClient) and answers per OperateType from the device state,
 * running its work on the stand-in shell (FakeDeviceShell) as the root daemon does on the device:
 * enable/disableEthernet (openlan/closelan), setStatic (ifconfig, route, DNS properties), start/stopDHCP,
 * getNetInfo and getPPPoENetInfo (an OperateBean carrying an InnerStNetCfgInfo), start/stopPPPoE
 * (msgCode = pppd exit code on failure). Every other reply is an OperateResultBean.
 * FakeEthernetDaemon.install() binds the socket name with android.net.LocalServerSocket (under Robolectric
 * through the ipc stand-in shadows ShadowLocalServerSocket/ShadowLocalSocket); uninstall() closes it.
 */
package com.ralvivan.stub;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.LocalSocketConstants;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FakeEthernetDaemon {

	private static FakeEthernetDaemon running;

	private final List<OperateType> requests = Collections.synchronizedList(new ArrayList<OperateType>());
	private final LocalServerSocket server;

	private FakeEthernetDaemon() throws IOException {
		server = new LocalServerSocket(LocalSocketConstants.namespace);
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "fake-ethernet-daemon");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the daemon on its socket name (stops one started before). */
	public static synchronized FakeEthernetDaemon install() throws IOException {
		uninstall();
		running = new FakeEthernetDaemon();
		return running;
	}

	public static synchronized void uninstall() {
		if (running != null) {
			try {
				running.server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			running = null;
		}
	}

	/** The operations asked for so far, in order. */
	public List<OperateType> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	private void serve() {
		while (true) {
			final LocalSocket client;
			try {
				client = server.accept();
			} catch (IOException e) {
				return; // closed
			}
			try {
				OperateBean bean = LocalSocketClient.readFrame(client.getInputStream(), OperateBean.class);
				LocalSocketClient.writeFrame(client.getOutputStream(), handle(bean));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Parcelable handle(OperateBean bean) {
		OperateType type = bean.getType();
		requests.add(type);
		FakeDeviceShell device = FakeDeviceShell.get();
		OperateResultBean result = new OperateResultBean();
		result.setType(type);
		result.setOk(true);
		result.setMsgCode(0);
		switch (type) {
		case enableEthernet:
			sh("start openlan");
			result.setOk(device.isEth0Present());
			break;
		case disableEthernet:
			sh("start closelan");
			break;
		case setStatic: {
			InnerStNetCfgInfo cfg = bean.getNetCfgInfo();
			if (cfg == null || !device.isEth0Present()) {
				result.setOk(false);
				result.setMsgCode(-225);
				break;
			}
			List<String> errors = new ArrayList<>(sh("busybox ifconfig eth0 " + q(cfg.getIp())
					+ (cfg.getNetmask() != null ? " netmask " + q(cfg.getNetmask()) : "")));
			sh("busybox route del default 'eth0'");
			if (cfg.getGateway() != null && !cfg.getGateway().isEmpty()) {
				errors.addAll(sh("busybox route add default gw " + q(cfg.getGateway()) + " 'eth0'"));
			}
			if (cfg.getDns1() != null) {
				sh("setprop net.dns1 " + q(cfg.getDns1()));
			}
			if (cfg.getDns2() != null) {
				sh("setprop net.dns2 " + q(cfg.getDns2()));
			}
			result.setOk(errors.isEmpty());
			result.setMessage(errors.isEmpty() ? null : errors.get(0));
			break;
		}
		case startDHCP:
			sh("dhcpcd -L eth0");
			break;
		case stopDHCP:
			sh("stop dhcpcd-eth");
			break;
		case getNetInfo: {
			OperateBean info = new OperateBean();
			info.setType(type);
			if (device.getEth0Ip() != null) {
				info.setNetCfgInfo(new InnerStNetCfgInfo(device.getEth0Ip(), device.getEth0Mask(),
						nullToEmpty(device.getDefaultGateway("eth0")), prop("net.dns1"), prop("net.dns2")));
			}
			return info;
		}
		case getPPPoENetInfo: {
			OperateBean info = new OperateBean();
			info.setType(type);
			if (device.isPpp0Up()) {
				info.setNetCfgInfo(new InnerStNetCfgInfo(prop("net.ppp0.local-ip"), "255.255.255.255",
						prop("net.ppp0.remote-ip"), prop("net.ppp0.dns1"), prop("net.ppp0.dns2")));
			}
			return info;
		}
		case startPPPoE: {
			InnerPPPoEAccount account = bean.getPppoeAccount();
			if (!device.isEth0Present()) {
				result.setOk(false);
				result.setMsgCode(-225);
				break;
			}
			if (account == null) {
				result.setOk(false);
				result.setMsgCode(-226);
				break;
			}
			sh("echo user " + q(account.getUserName()) + " password " + q(account.getPassword())
					+ " >/data/data/com.android.providers.telephony/aimInfo");
			sh("start pppd_aim_pppoe");
			for (int i = 0; i < 100 && device.isPppDialing(); i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (!device.isPpp0Up()) {
				result.setOk(false);
				String exit = prop("net.gprs.ppp-exit");
				result.setMsgCode(exit.isEmpty() ? 8 : Integer.parseInt(exit));
			}
			break;
		}
		case stopPPPoE:
			sh("stop pppd_aim_pppoe");
			break;
		default:
			result.setOk(false);
			result.setMsgCode(-1);
		}
		return result;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String q(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	private static String prop(String key) {
		return android.os.SystemProperties.get(key, "");
	}

	/** Runs a command on the device's shell; returns its error lines. */
	private static List<String> sh(String command) {
		List<String> errors = new ArrayList<>();
		Process p = FakeDeviceShell.get().start(command);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
			String line;
			while ((line = r.readLine()) != null) {
				errors.add(line);
			}
		} catch (IOException e) {
			errors.add(e.toString());
		}
		return errors;
	}
}
