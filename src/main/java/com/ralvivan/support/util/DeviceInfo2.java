/*
 * Reads device identifiers: the telephony device ID, IMEI and MEID from system properties, the
 * Wi-Fi MAC from WifiManager, and a network-card MAC from StNetMnger. Both MAC methods fall back
 * to a value of their own instead of returning null.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvivan.support.util.SystemProperties;
import com.ralvivan.support.openapi.StNetMnger;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo2 {

	public static String getDeviceId(Context ctx) {
		TelephonyManager telephonemanage = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String ret = telephonemanage.getDeviceId();
		return ret;
	}

	public static String getImei() {

		return SystemProperties.get("gsm.phone.imei", "");
	}

	public static String getMeid() {

		return SystemProperties.get("gsm.phone.meid", "0");
	}

	public static String getMacAddress(Context context) {
		// This value is returned as written when there is no Wi-Fi manager, connection info or
		// MAC, or when an exception is caught; only a MAC read from WifiInfo is reformatted.
		String macAddress = "\u200eBC:5F:F4:C8:54:B3";

		try {

			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != info) {
				// Colons are removed and letters upper-cased, so aa:bb:cc:dd:ee:ff becomes
				// AABBCCDDEEFF.
				if (!TextUtils.isEmpty(info.getMacAddress()))
					macAddress = info.getMacAddress().replace(":", "")
							.toUpperCase(Locale.ENGLISH);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return macAddress;

	}

	/**
	 * Get Mac Address For NetCard
	 */
	public static String getNetMac() {
		String netMac = null;
		if (StNetMnger.getNCardState()) {
			netMac = StNetMnger.getNetcardMAC();
		} 
		// Without a netcard MAC, one is built from a random UUID, so each such call gives a new
		// value. Dash-free UUID text starting A1B2C3D4 yields 00:1A:06:1B:2C:3D from characters 1
		// to 6.
		if (TextUtils.isEmpty(netMac)) {
			UUID uuid = UUID.randomUUID();
			String s = uuid.toString().toUpperCase(Locale.ENGLISH);
			s = s.replace("-", "");
			if (TextUtils.isEmpty(s) || s.length() < 7) {
				s = "DFA4952A1CE411E6B6BA3E1D05DEFE78";
			}
			char[] uuid2 = s.toCharArray();
			netMac = "00:1A:06:" + uuid2[1] + uuid2[2] + ":" + uuid2[3]
					+ uuid2[4] + ":" + uuid2[5] + uuid2[6];
		} else if (netMac.length() >= 17) {
			char[] chMac = netMac.trim().toCharArray();
			chMac[6] = '0';
			chMac[7] = '6';
			netMac = new String(chMac);
		}
		return netMac;
	}
}
