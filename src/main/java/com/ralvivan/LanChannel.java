/*
 * Channel over the wired Ethernet port. open applies one fixed static IP configuration through
 * NetworkConfigManager. isConnected returns true only when eth0 is powered and the card's current
 * IP, netmask, gateway and both DNS values equal that same configuration. Any failure while
 * applying the configuration resets the hardware and is reported as IOException.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import java.io.IOException;

public class LanChannel extends TransmissionChannel {

	private static final String LAN_NAME = "Lan";

	@Override
	public synchronized void open() throws IOException {
		try {
			NetworkConfigManager.SetResult retn = NetworkConfigManager.setStaticIp("192.168.2.2",
					"255.255.255.0", "192.168.2.1", "192.168.2.1",
					"114.114.114.114");
			if (retn != NetworkConfigManager.SetResult.Success) {
				NetworkConfigManager.prepareHardware(); // 配置出现异常，重置以太网
				throw new IOException("Lan set up error!");
			}
		} catch (NetworkException e) {
			NetworkConfigManager.prepareHardware();
			throw new IOException("Lan set up error!");
		}
	}

	@Override
	public synchronized void close() {
		// Closing only resets the Ethernet hardware and does not check whether open ever
		// succeeded.
		NetworkConfigManager.prepareHardware();
	}

	@Override
	public boolean isConnected() {
		boolean isConnected = false;
		// When eth0 is not powered, the card properties are not read and the method returns false.
		if (DeviceController.getInstance().checkEth0Powered()) {
			StNetCfgInfo bean = StNetMnger.getNCardProp();
			String ipAddress = bean.getIP();
			String netMask = bean.getNetmask();
			String gateWay = bean.getGateway();
			String dns1 = bean.getDNS1();
			String dns2 = bean.getDNS2();
			isConnected = "192.168.2.2".equals(ipAddress)
					&& "255.255.255.0".equals(netMask)
					&& "192.168.2.1".equals(gateWay)
					&& "192.168.2.1".equals(dns1)
					&& "114.114.114.114".equals(dns2);
		}
		return isConnected;
	}
}
