/*
 * Static checks of device state: Wi-Fi enabled with the expected gateway, the Ethernet card
 * powered, and the screen on.
 */
package com.ralvivan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class NetUtil {

	/**
	 * 判断WIFI已开启且其网关IP为192.168.1.1
	 */
	public static boolean isWifiGatewayValid(Context c) {
		try {
			WifiManager connManager = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			if (connManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				DhcpInfo di = connManager.getDhcpInfo();
				if (null != di && di.gateway == (192 << 0 | 168 << 8 | 1 << 16
						| 1 << 24)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断服务端是否准备好
	 * 
	 * @return 若网卡已就绪, 即猫的网络已就绪
	 */
	public static boolean isModemReady() {
		return DeviceController.getInstance().checkEth0Powered();
	}

	/**
	 * 判断屏幕是否点亮
	 */
	public static boolean isScreenOn(Context c) {

		return ((PowerManager) c.getSystemService(Context.POWER_SERVICE))
				.isScreenOn();

	}
}
