/*
 * Obtains an eth0 address through DHCP, picking one of four sequences by device model type. Each
 * sequence starts DHCP on the DeviceController singleton, then checks once per second until an
 * IPv4 address appears or its retry limit passes, and returns WaitResult.Success or Error_Timeout.
 * Three of them reset the shared dnsConfig, remove the eth0 default route and record the lease in
 * NetworkConfig; acquireLeasePolling does none of these. The entry point is synchronized on the
 * class, so two lease attempts never interleave.
 */
package com.ralvivan;

import static com.ralvivan.DeviceController.getInstance;
import static com.ralvivan.NetworkConfigManager.connect;
import static com.ralvivan.NetworkConfigManager.dnsConfig;
import static com.ralvivan.NetworkConfigManager.ethernetInfo;
import static com.ralvivan.NetworkConfigManager.setDnsServers;
import static com.ralvivan.NetworkConfigManager.setStaticIp;

import com.ralvivan.DeviceController.ModelType;
import com.ralvivan.NetworkConfigManager.WaitResult;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.IpAddressUtils;

class DhcpFlow {

	/**
	 * Model types without a case here throw an Error instead of returning a result.
	 */
	public synchronized static WaitResult acquireDhcpLease()
			throws InterruptedException, NetworkException {
		WaitResult exitCode = null;
		final ModelType modelType = DeviceController.getInstance()
				.getModelType();

		switch (modelType) {
		case ST306B:
		case ST307:
		case ST907:
		case ST317:
			exitCode = acquireLeaseByNcard();
			break;
		case ST327:
			exitCode = acquireLeaseWithReset();
			break;
		case ST917:
		case ST917Os51WithSeiralportExpander:
		case ST908:
			exitCode = acquireLeaseFromState();
			break;
		case ST327A:
		case ST327V2:
			exitCode = acquireLeasePolling();
			break;
		default:
			throw new Error("当前产品没有对DHCP的操作流程进行指定");

		}

		return exitCode;
	}

	private static WaitResult acquireLeaseByNcard()
			throws InterruptedException, NetworkException {
		try {
			NetworkConfigManager.connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}

		// DNS is reset before DHCP starts and the default route removed after; the loop below
		// reads dnsConfig and ethernetInfo.
		dnsConfig.reset();
		getInstance().startDhcp();
		getInstance().deleteEth0DefaultRoute();

		// dhcp
		int compareCount = 0;
		String dns1;
		String dns2;
		String ip;
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
			dns1 = dnsConfig.getDns1();
			dns2 = dnsConfig.getDns2();
			ip = ethernetInfo.getIpAddress();
			// Ready means an IPv4 address plus at least one DNS string longer than five
			// characters. compareCount is tested before it is incremented, so Error_Timeout comes
			// on the seventh failed check, about seven seconds in.
			if ((ip == null || !IpAddressUtils.isIpv4Address(ip))// 没获取到IP
					|| dns1.length() <= 5 && dns2.length() <= 5)// dns的个数不足
			{// 继续等待
				if (compareCount > 5) {
					return WaitResult.Error_Timeout;
				}
			} else {
				// break
				break;
			}

			compareCount++;
		}

		// 赋值DNS,直接赋值到环境
		if (IpAddressUtils.isIpv4Address(dns1)
				|| IpAddressUtils.isIpv4Address(dns2)) {
			setDnsServers(dns1, dns2);
		}

		// 读取网卡参数
		final StNetCfgInfo nci = StNetMnger.getNCardProp();
		// These values come from a fresh StNetMnger.getNCardProp() read, not from the ip, dns1 and
		// dns2 polled above.
		NetworkConfig.setIp(nci.getIP());
		NetworkConfig.setSubmask(nci.getNetmask());
		NetworkConfig.setGateway(nci.getGateway());
		NetworkConfig.setDns1(nci.getDNS1());
		NetworkConfig.setDns2(nci.getDNS2());

		return WaitResult.Success;
	}

	/**
	 * Unlike acquireLeaseByNcard, this brings eth0 up first, cycles the link down and up, and
	 * removes the default route before starting DHCP.
	 */
	private static WaitResult acquireLeaseWithReset()
			throws InterruptedException, NetworkException {
		getInstance().bringUpEth0();
		try {
			NetworkConfigManager.connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}

		/**
		 * 接口重新初始化
		 */
		ethernetInfo.bringLinkDown();
		ethernetInfo.bringLinkUp();

		// dns重置
		dnsConfig.reset();

		getInstance().deleteEth0DefaultRoute();
		getInstance().startDhcp();

		// dhcp
		int compareCount = 0;
		String ip, dns1, dns2;
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
			ip = ethernetInfo.getIpAddress();
			// Only the address is awaited; DNS is read once, when the address appears, and passed
			// to setDnsServers unchecked.
			if (!IpAddressUtils.isIpv4Address(ip)) {
				if (compareCount > 5) {
					return WaitResult.Error_Timeout;
				}
			} else {
				dns1 = dnsConfig.getDns1();
				dns2 = dnsConfig.getDns2();
				break;
			}

			compareCount++;
		}

		// 设置DNS
		setDnsServers(dns1, dns2);

		// 读取网关
		NetworkConfig.setIp(ethernetInfo.getIpAddress());
		NetworkConfig.setSubmask(ethernetInfo.getNetmask());
		// 此处读取的是接口的网关
		NetworkConfig.setGateway(ethernetInfo.getEth0Gateway());
		NetworkConfig.setDns1(dns1);
		NetworkConfig.setDns2(dns2);

		return WaitResult.Success;
	}

	/**
	 * 等待DHCP结果，获取成功后设置动态网络参数
	 */
	private static WaitResult acquireLeaseFromState()
			throws InterruptedException, NetworkException {
		// An unpowered eth0 fails at once with NetworkException instead of waiting out the
		// timeout.
		if (!getInstance().checkEth0Powered()) {
			throw new NetworkException();
		}
		getInstance().bringUpEth0();

		dnsConfig.reset();

		getInstance().deleteEth0DefaultRoute();
		getInstance().startDhcp();

		// dhcp
		int compareCount = 0;
		String ip;
		String netmask;
		String dns1;
		String dns2;
		String gateway;
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
			// Address, netmask and gateway come from the DHCP fields of dnsConfig and are written
			// back through setStaticIp before being recorded.
			ip = dnsConfig.getDhcpAddress();
			if (!IpAddressUtils.isIpv4Address(ip)) {
				if (compareCount > 5) {
					return WaitResult.Error_Timeout;
				}
			} else {

				netmask = dnsConfig.getDhcpNetmask();
				gateway = dnsConfig.getDhcpGateway();
				dns1 = dnsConfig.getDns1();
				dns2 = dnsConfig.getDns2();

				// 设置动态网络参数并启动静态网管
				setStaticIp(ip, netmask, gateway, dns1, dns2);

				break;
			}

			compareCount++;
		}

		NetworkConfig.setIp(ip);
		NetworkConfig.setSubmask(netmask);
		NetworkConfig.setGateway(gateway);
		NetworkConfig.setDns1(dns1);
		NetworkConfig.setDns2(dns2);

		return WaitResult.Success;
	}

	private static WaitResult acquireLeasePolling()
			throws InterruptedException, NetworkException {
		getInstance().bringUpEth0();
		connect();
		getInstance().startDhcp();
		// dhcp
		int compareCount = 0;
		String ip;

		while (true) {

			Thread.sleep(1000);

			ip = dnsConfig.getDhcpAddress();
			if (IpAddressUtils.isIpv4Address(ip)) {
				break;
			}

			// With a limit of 30, Error_Timeout comes on the 32nd failed one-second check.
			if (compareCount > 30) {
				return WaitResult.Error_Timeout;
			}
			compareCount++;
		}
		return WaitResult.Success;

	}

}
