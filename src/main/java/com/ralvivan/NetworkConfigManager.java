package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.util.SysProps;
import com.ralvivan.support.util.SystemFiles;

import java.util.List;

/**
 * eth0 / DNS / ppp0 configuration of the platform on top of the device's shell (busybox ifconfig/route,
 * system properties). Entry points of the network flows (static IP, DHCP, PPPoE).
 */
public final class NetworkConfigManager {

	public enum WaitResult {
		Success, Error_Timeout
	}

	public enum SetResult {
		Success,
		Error_ParameterCheck_InvalidIp,
		Error_ParameterCheck_InvalidNetmask,
		Error_ParameterCheck_InvalidGateway,
		Error_ParameterCheck_InvalidDns1,
		Error_ParameterCheck_InvalidDns2,
		Error_Process_Eth0IPAndOrNetmaskCannotSet,
		Error_Process_GatewayCannotSet,
		Error_Process_Dns1CannotSet,
		Error_Process_Dns2CannotSet,
	}

	/** eth0 as the kernel reports it. */
	public static final EthernetInfo ethernetInfo = new EthernetInfo();
	/** DNS and DHCP results of eth0 as dhcpcd reports them (net.eth0.*, dhcp.eth0.*). */
	public static final DnsConfig dnsConfig = new DnsConfig();
	/** The PPPoE link as pppd reports it (net.ppp0.*). */
	public static final Ppp0Config ppp0Config = new Ppp0Config();

	private static final int POWER_CHECKS = 10;
	private static final long POWER_CHECK_DELAY_MS = 500;

	private NetworkConfigManager() {
	}

	/** Validates and applies a static eth0 configuration, see StaticIpFlow. */
	public static SetResult setStaticIp(String ip, String netmask, String gateway, String dns1, String dns2)
			throws NetworkException {
		return StaticIpFlow.applyStaticConfig(ip, netmask, gateway, dns1, dns2);
	}

	/** Powers the network card when needed and brings eth0 up; NetworkException when eth0 does not appear. */
	public static void connect() throws NetworkException {
		DeviceController controller = DeviceController.getInstance();
		if (!controller.checkEth0Powered()) {
			controller.startNetcard();
			for (int i = 0; i < POWER_CHECKS && !controller.checkEth0Powered(); i++) {
				SystemClock.sleep(POWER_CHECK_DELAY_MS);
			}
		}
		controller.bringUpEth0();
		if (!controller.checkEth0Powered()) {
			throw new NetworkException();
		}
	}

	/** Hangs up PPPoE, powers the network card off and forgets the stored eth0 settings. */
	public static void prepareHardware() {
		DeviceController controller = DeviceController.getInstance();
		try {
			if (controller.checkPppoeState() != DeviceController.PppoeDialState.NoDial.getId()) {
				controller.stopPppoeDial();
			}
		} catch (IllegalAccessError e) {
			e.printStackTrace();
		}
		controller.stopNetcard();
		NetworkConfig.clearNetworkSettings();
	}

	public static String getDefaultDns1() {
		return SysProps.net.getDns1();
	}

	public static String getDefaultDns2() {
		return SysProps.net.getDns2();
	}

	/** Sets the system DNS servers (net.dns1/2); a null server is left as it is. */
	public static void setDnsServers(String dns1, String dns2) {
		if (dns1 != null) {
			SysProps.net.setDns1(dns1);
		}
		if (dns2 != null) {
			SysProps.net.setDns2(dns2);
		}
	}

	private static String field(List<String> lines, String key) {
		for (String line : lines) {
			int at = line.indexOf(key);
			if (at >= 0) {
				String rest = line.substring(at + key.length()).trim();
				int end = rest.indexOf(' ');
				return end < 0 ? rest : rest.substring(0, end);
			}
		}
		return "";
	}

	public static final class EthernetInfo {
		private EthernetInfo() {
		}

		public String getIp() {
			return field(SystemFiles.Eth0Commands.getEth0Info(), "inet addr:");
		}

		public String getIpAddress() {
			return getIp();
		}

		public String getNetmask() {
			return field(SystemFiles.Eth0Commands.getEth0Info(), "Mask:");
		}

		/** The default gateway through eth0, "" when there is none. */
		public String getGateway() {
			for (String line : SystemFiles.route()) {
				String[] f = line.trim().split("\\s+");
				if (f.length >= 8 && f[0].equals("default") && f[f.length - 1].equals("eth0")) {
					return f[1];
				}
			}
			return "";
		}

		public String getEth0Gateway() {
			return getGateway();
		}

		public String getDns1() {
			return SysProps.net.getDns1();
		}

		public String getDns2() {
			return SysProps.net.getDns2();
		}

		/** The MAC address of eth0 as "xx:xx:xx:xx:xx:xx", "" when eth0 is absent. */
		public String getMacAddress() {
			return field(SystemFiles.Eth0Commands.getEth0Info(), "HWaddr");
		}

		/** Replaces the default route through eth0; "" or null only deletes it. */
		public boolean setGatewayAddress(String gateway) {
			SystemFiles.DefaultRoute.deleteDefaultRoute("eth0");
			if (gateway == null || gateway.isEmpty()) {
				return true;
			}
			return SystemFiles.DefaultRoute.addDefaultRoute(gateway, "eth0");
		}

		/** Sets the eth0 address and mask; false when ifconfig refuses them. */
		public boolean setAddress(String ip, String netmask) {
			for (String line : SystemFiles.Eth0Commands.configureAddress(ip, netmask)) {
				if (line.contains("ifconfig:")) {
					return false;
				}
			}
			return true;
		}

		/** Takes the eth0 link down. */
		public boolean bringLinkDown() {
			return SystemFiles.Eth0Commands.Eth0Link.bringDown();
		}

		/** Brings the eth0 link up. */
		public boolean bringLinkUp() {
			return SystemFiles.Eth0Commands.Eth0Link.bringUp();
		}
	}

	public static final class DnsConfig {
		private DnsConfig() {
		}

		public String getDns1() {
			return SysProps.net.eth0.getDns1();
		}

		public String getDns2() {
			return SysProps.net.eth0.getDns2();
		}

		public void setDns1(String dns1) {
			SysProps.net.eth0.setDns1(dns1);
		}

		public void setDns2(String dns2) {
			SysProps.net.eth0.setDns2(dns2);
		}

		/** The address of the DHCP lease (dhcp.eth0.ipaddress). */
		public String getDhcpAddress() {
			return SysProps.ethernet.dhcp.getIpAddress();
		}

		/** The netmask of the DHCP lease (dhcp.eth0.mask). */
		public String getDhcpNetmask() {
			return SysProps.ethernet.dhcp.getMask();
		}

		/** The gateway of the DHCP lease (dhcp.eth0.gateway). */
		public String getDhcpGateway() {
			return SysProps.ethernet.dhcp.getGateway();
		}

		/** Forgets the last DHCP result, so that a new lease can be told from the old one. */
		public void reset() {
			SysProps.ethernet.dhcp.setIpAddress("");
			SysProps.ethernet.dhcp.setMask("");
			SysProps.ethernet.dhcp.setGateway("");
			SysProps.net.eth0.setDns1("");
			SysProps.net.eth0.setDns2("");
		}
	}

	public static final class Ppp0Config {
		private Ppp0Config() {
		}

		public String getIp() {
			return SysProps.net.ppp.getLocalIp();
		}

		public String getGateway() {
			return SysProps.net.ppp.getRemoteIp();
		}

		public String getDns1() {
			return SysProps.net.ppp.getDns1();
		}

		public String getDns2() {
			return SysProps.net.ppp.getDns2();
		}

		public boolean setDefaultGateway(String gateway) {
			return SystemFiles.DefaultRoute.addDefaultRoute(gateway, "ppp0");
		}
	}
}
