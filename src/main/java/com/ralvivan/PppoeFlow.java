/*
 * Dials PPPoE on the DeviceController singleton through one of three per-model sequences and
 * returns a PPPoE_Err. The two polling sequences snapshot eth0's address, netmask, gateway and
 * default DNS, remove the eth0 default route, set credentials, start the dial and check the dial
 * state every 300 ms. On success they install the ppp0 DNS servers; on failure they wait for a
 * nonzero error code, restore the saved gateway and DNS, and map the code to a PPPoE_Err ordinal.
 * The native sequence makes one blocking call and translates its integer return.
 */
package com.ralvivan;

import static com.ralvivan.DeviceController.getInstance;
import static com.ralvivan.NetworkConfigManager.connect;
import static com.ralvivan.NetworkConfigManager.ethernetInfo;
import static com.ralvivan.NetworkConfigManager.getDefaultDns1;
import static com.ralvivan.NetworkConfigManager.getDefaultDns2;
import static com.ralvivan.NetworkConfigManager.ppp0Config;
import static com.ralvivan.NetworkConfigManager.setDnsServers;

import android.os.SystemClock;

import com.ralvivan.DeviceController.PppoeDialState;
import com.ralvivan.DeviceController.ModelType;
import com.ralvivan.support.openapi.StConst.PPPoE_Err;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.IntentLauncher;
import com.ralvivan.support.util.IntentLauncher.IntentBuilder;
import com.ralvivan.support.util.LogUtil;

class PppoeFlow {

	private final static String LOG_TAG = "LOGICPPPOE";

	/**
	 * Synchronized on the class like dialPppoe, so a hang-up cannot run in the middle of a dial
	 * sequence.
	 */
	synchronized static void disconnectPppoe() {
		getInstance().stopPppoeDial();
	}

	/**
	 * Unlisted model types throw IllegalStateException.
	 */
	synchronized static PPPoE_Err dialPppoe(String mStrUser, String mStrPassword)
			throws InterruptedException, NetworkException {
		PPPoE_Err exitCode = null;
		final ModelType modelType = DeviceController.getInstance()
				.getModelType();
		switch (modelType) {
		case ST306B:
		case ST307:
		case ST317:
		case ST907:
			exitCode = dialPppoeWithLanToggle(mStrUser, mStrPassword);
			break;
		case ST327:
		case ST917:
		case ST917Os51WithSeiralportExpander:
		case ST908:
			exitCode = dialPppoeWithNetcfg(mStrUser, mStrPassword);
			break;
		case ST327A:
		case ST327V2:
			exitCode = dialPppoeNative(mStrUser, mStrPassword);
			break;
		default:
			throw new IllegalStateException();
		}

		return exitCode;
	}

	private static PPPoE_Err dialPppoeWithNetcfg(String user, String password)
			throws InterruptedException, NetworkException {

		try {
			connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}

		// 保存当前DHCP获取到的网络参数
		StNetCfgInfo mNetcfgInfo = new StNetCfgInfo();
		// The snapshot is taken after connect() and before the default route is removed, so a
		// failed dial restores the gateway that was active beforehand.
		mNetcfgInfo.setIP(ethernetInfo.getIpAddress());
		mNetcfgInfo.setNetmask(ethernetInfo.getNetmask());
		mNetcfgInfo.setDNS1(getDefaultDns1());
		mNetcfgInfo.setDNS2(getDefaultDns2());
		mNetcfgInfo.setGateway(ethernetInfo.getEth0Gateway());

		// 创建pppoe连接前 关闭网关
		getInstance().deleteEth0DefaultRoute();
		LogUtil.debug(LOG_TAG, "关闭当前网关");

		// 设置用户名密码
		getInstance().setPppoeParams(user, password);
		LogUtil.debug(LOG_TAG, "设置用户名密码");
		// 开始拨号
		getInstance().startPppoeDial();
		LogUtil.debug(LOG_TAG, "启动底层PPPoE拨号");

		boolean b2Ret = false;
		// 等待结果
		PppoeDialState preState = null;
		long begain = SystemClock.elapsedRealtime();
		// Polls for up to 40 seconds. DialSuc ends with success; NoDial ends early only when the
		// previous poll gave a non-null state that was Dialing, or more than 5 seconds have
		// passed, so a NoDial read on the first poll does not end the wait.
		while (SystemClock.elapsedRealtime() - begain < (40 * 1000)) {

			final PppoeDialState dialState = getInstance().getPppoeDialState();
			LogUtil.debug(LOG_TAG, "PPPoE checked", dialState == null ? "unknown" : dialState.describe());
			if (dialState == PppoeDialState.DialSuc) {
				b2Ret = true;
				break;
			} else if (dialState == PppoeDialState.NoDial && preState != null
					&& (preState == PppoeDialState.Dialing
							|| SystemClock.elapsedRealtime() - begain > (5 * 1000))) {
				break;
			} else {
				preState = dialState;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
		}

		if (true != b2Ret) {
			LogUtil.debug(LOG_TAG, "pppoe---------failed");
			final int timegout;
			// The error code is awaited 5 seconds on ST917, ST917Os51WithSeiralportExpander and
			// ST908, and 20 seconds on ST327, the other model routed here.
			if (getInstance().getModelType() == ModelType.ST917
					|| getInstance().getModelType() == ModelType.ST917Os51WithSeiralportExpander
					|| getInstance().getModelType() == ModelType.ST908) {
				timegout = 5 * 1000;
			} else {
				timegout = 20 * 1000;
			}
			int iError = 0;
			long begian = SystemClock.elapsedRealtime();
			while (SystemClock.elapsedRealtime() - begian < timegout) {
				LogUtil.debug(LOG_TAG, "pppoe failed,checking for error code:"
						+ iError);
				// Zero is treated as no code yet and the loop sleeps 300 ms; the first nonzero
				// code ends it.
				if ((iError = getInstance().getPppoeError()) == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
						throw e;
					}
				} else {
					LogUtil.debug(LOG_TAG, "pppoe failed,checked error code "
							+ iError);
					break;
				}
			}
			LogUtil.debug(LOG_TAG, "pppoe---------设置错误原因");

			// 恢复之前保存的当前DHCP获取到的网络参数
			ethernetInfo.setGatewayAddress(mNetcfgInfo.getGateway());

			setDnsServers(mNetcfgInfo.getDNS1(),
					mNetcfgInfo.getDNS2());

			// With no code the result is EXIT_CONNECT_TIME; otherwise the code is a PPPoE_Err
			// ordinal, so code 3 returns values()[3], and a code at or past the number of
			// constants gives EXIT_CONNECT_FAILED.
			if (iError == 0) {
				new Exception().printStackTrace();
				return PPPoE_Err.EXIT_CONNECT_TIME;
			} else {
				return iError < PPPoE_Err.values().length ? PPPoE_Err.values()[iError] : PPPoE_Err.EXIT_CONNECT_FAILED;
			}

		} else {
			LogUtil.debug(LOG_TAG, "PPPoE OK");
			String strDNS1 = ppp0Config.getDns1();
			String strDNS2 = ppp0Config.getDns2();

			LogUtil.debug(LOG_TAG, "DNS1 -", strDNS1);
			LogUtil.debug(LOG_TAG, "DNS2 -", strDNS2);

			// Only this sequence makes the ppp0 gateway the default route; dialPppoeWithLanToggle
			// installs the ppp0 DNS servers alone.
			ppp0Config.setDefaultGateway(ppp0Config.getGateway());
			setDnsServers(strDNS1, strDNS2);
			LogUtil.debug(LOG_TAG, "PPPoE OKed");

			return PPPoE_Err.EXIT_OK;
		}

	}

	/**
	 * Same steps as dialPppoeWithNetcfg, but it waits the full 20 seconds for DialSuc with no
	 * early exit on NoDial, and always allows 20 seconds for an error code.
	 */
	private static PPPoE_Err dialPppoeWithLanToggle(String user, String password)
			throws InterruptedException, NetworkException {
		/**
		 * 拨号时如果是306B，根据当前网口关闭状况，关闭网络口
		 */
		boolean isNCOpenBefore = DeviceController.getInstance()
				.checkEth0Powered();
		ModelType productType;
		if (DeviceController.getInstance() != null) {
			productType = DeviceController.getInstance().getModelType();
		} else {
			productType = null;
		}
		// On ST306B a broadcast with action com.ralvivan.lanoper is sent, its closelan extra set
		// to no when eth0 was powered before dialing and yes otherwise; other models just pause
		// one second before connecting.
		if (productType != null && productType == ModelType.ST306B) {
			if (isNCOpenBefore) {
				IntentLauncher
						.sendBroadcast(new IntentBuilder()
								.setAction("com.ralvivan.lanoper").putExtra(
										"closelan", "no"));
			} else {
				IntentLauncher
						.sendBroadcast(new IntentBuilder()
								.setAction("com.ralvivan.lanoper").putExtra(
										"closelan", "yes"));
			}
		} else {
			SystemClock.sleep(1000);
		}
		try {
			connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}

		// 保存当前DHCP获取到的网络参数
		StNetCfgInfo mNetcfgInfo = new StNetCfgInfo();
		mNetcfgInfo.setIP(ethernetInfo.getIpAddress());
		mNetcfgInfo.setNetmask(ethernetInfo.getNetmask());
		mNetcfgInfo.setDNS1(getDefaultDns1());
		mNetcfgInfo.setDNS2(getDefaultDns2());
		mNetcfgInfo.setGateway(ethernetInfo.getEth0Gateway());

		getInstance().deleteEth0DefaultRoute();
		LogUtil.debug(LOG_TAG, "关闭当前网关");
		// 设置用户名密码
		getInstance().setPppoeParams(user, password);
		LogUtil.debug(LOG_TAG, "设置用户名密码");
		// 开始拨号
		getInstance().startPppoeDial();
		LogUtil.debug(LOG_TAG, "启动底层PPPoE拨号");

		boolean b2Ret = false;
		// 等待结果
		long begain = SystemClock.elapsedRealtime();
		while (SystemClock.elapsedRealtime() - begain < (20 * 1000)) {

			PppoeDialState dialState;
			dialState = getInstance().getPppoeDialState();
			LogUtil.debug(LOG_TAG, "PPPoE checked" + (dialState == null ? "unknown" : dialState.describe()));
			if (dialState == PppoeDialState.DialSuc) {
				b2Ret = true;
				break;
			} else {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}

		if (true != b2Ret) {
			LogUtil.debug(LOG_TAG, "pppoe---------failed");

			int iError = 0;
			long begian = SystemClock.elapsedRealtime();
			while (SystemClock.elapsedRealtime() - begian < 20 * 1000) {
				LogUtil.debug(LOG_TAG, "pppoe failed,checking for error code:"
						+ iError);
				if ((iError = getInstance().getPppoeError()) == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
						throw e;
					}
				} else {
					LogUtil.debug(LOG_TAG, "pppoe failed,checked error code "
							+ iError);
					break;
				}
			}
			LogUtil.debug(LOG_TAG, "pppoe---------设置错误原因");

			// 恢复之前保存的当前DHCP获取到的网络参数
			ethernetInfo.setGatewayAddress(mNetcfgInfo.getGateway());

			setDnsServers(mNetcfgInfo.getDNS1(),
					mNetcfgInfo.getDNS2());

			if (iError == 0) {
				new Exception().printStackTrace();
				return PPPoE_Err.EXIT_CONNECT_TIME;
			} else {
				return iError < PPPoE_Err.values().length ? PPPoE_Err.values()[iError] : PPPoE_Err.EXIT_CONNECT_FAILED;
			}

		} else {
			LogUtil.debug(LOG_TAG, "PPPoE OK");

			String strDNS1 = ppp0Config.getDns1();
			String strDNS2 = ppp0Config.getDns2();

			LogUtil.debug(LOG_TAG, "DNS1 -" + strDNS1);
			LogUtil.debug(LOG_TAG, "DNS2 -" + strDNS2);

			setDnsServers(strDNS1, strDNS2);
			LogUtil.debug(LOG_TAG, "PPPoE OKed");

			return PPPoE_Err.EXIT_OK;
		}

	}

	private static PPPoE_Err dialPppoeNative(String user, String password)
			throws InterruptedException, NetworkException {
		try {
			connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}

		int iError = 0;
		LogUtil.debug(LOG_TAG, "启动底层PPPoE拨号");
		int ret = getInstance().dialPppoeWithCredentials(user, password);
		// Only -239 changes iError, to the ordinal of EXIT_CONNECT_TIME, which is returned below
		// when that ordinal is positive. -227, -226, -225 and other negatives only log, leaving
		// iError at zero, so the last line returns EXIT_CONNECT_FAILED for them.
		if (ret < 0) {
			LogUtil.error(LOG_TAG, "内部错误-->"+Integer.toHexString(ret));
			switch (ret) {
			case -239:
				iError = PPPoE_Err.EXIT_CONNECT_TIME.ordinal();
				break;
			case -227:
				LogUtil.error(LOG_TAG, "开始PPPoE账号失败");
				break;
			case -226:
				LogUtil.error(LOG_TAG, "写入PPPoE账号失败");
				break;
			case -225:
				LogUtil.error(LOG_TAG, "网卡没开");
				break;
			default:
				break;
			}
		} else if (ret >= 0 && ret < 600) {
			LogUtil.debug(LOG_TAG, "自定义协议-->" + ret);
			switch (ret) {
			case 0:
				return PPPoE_Err.EXIT_OK;
			case 4:
				return PPPoE_Err.EXIT_CONNECT_FAILED;
			default:
				break;
			}
		} else {
			// A return of 600 or more is returned as an ordinal only when below the number of
			// constants; otherwise the last line gives EXIT_CONNECT_FAILED.
			iError = ret;
		}

		if (iError > 0 && iError < PPPoE_Err.values().length) {
			return PPPoE_Err.values()[iError];
		}
		return ((ret < PPPoE_Err.values().length) && (ret >= 0)) ? PPPoE_Err
				.values()[ret] : PPPoE_Err.EXIT_CONNECT_FAILED;
	}
}
