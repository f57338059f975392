/*
 * Applies a static eth0 address, gateway and DNS servers, checking each as IPv4 before touching
 * the interface. On ST327A and ST327V2 the whole configuration goes as one setStatic request over
 * LocalSocketClient; on other models it is applied through ethernetInfo, dnsConfig and
 * setDnsServers and then recorded in NetworkConfig. applyGateway and applyDns reuse the same
 * checks and DNS fallback for a single setting. Every public method is synchronized on the class,
 * so these writes do not interleave.
 */
package com.ralvivan;

import static com.ralvivan.DeviceController.getInstance;
import static com.ralvivan.NetworkConfigManager.connect;
import static com.ralvivan.NetworkConfigManager.dnsConfig;
import static com.ralvivan.NetworkConfigManager.ethernetInfo;
import static com.ralvivan.NetworkConfigManager.getDefaultDns1;
import static com.ralvivan.NetworkConfigManager.getDefaultDns2;
import static com.ralvivan.NetworkConfigManager.setDnsServers;

import android.text.TextUtils;

import com.ralvivan.DeviceController.ModelType;
import com.ralvivan.NetworkConfigManager.SetResult;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.IpAddressUtils;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.SenterExecutor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class StaticIpFlow {

	/**
	 * Only ip is required; a null netmask and a null or empty gateway, dns1 or dns2 pass, and the
	 * first invalid value picks the Error_ParameterCheck result.
	 */
	public final static synchronized SetResult applyStaticConfig(String ip,
			String netmask, String gateway, final String dns1,
			final String dns2) throws NetworkException {
		if (getInstance().getModelType() == ModelType.ST327A
				|| getInstance().getModelType() == ModelType.ST327V2) {

			return applyStaticConfigLegacy(ip, netmask, gateway, dns1, dns2);

		} else {
			final SetResult res;
			if ((ip == null || !IpAddressUtils.isIpv4Address(ip))) {
				return SetResult.Error_ParameterCheck_InvalidIp;
			} else if ((netmask != null && !IpAddressUtils.isIpv4Address(netmask))) {
				return SetResult.Error_ParameterCheck_InvalidNetmask;
			} else if (((gateway == null) || gateway.isEmpty())
					|| (gateway != null && IpAddressUtils.isIpv4Address(gateway))) {
				;
			} else {
				return SetResult.Error_ParameterCheck_InvalidGateway;
			}
			if (((dns1 == null) || dns1.isEmpty())
					|| (dns1 != null && IpAddressUtils.isIpv4Address(dns1))) {
				;
			} else {
				return SetResult.Error_ParameterCheck_InvalidDns1;
			}
			if (((dns2 == null) || dns2.isEmpty())
					|| (dns2 != null && IpAddressUtils.isIpv4Address(dns2))) {
				;
			} else {
				return SetResult.Error_ParameterCheck_InvalidDns2;
			}

			try {
				connect();
			} catch (NetworkException e) {
				e.printStackTrace();
				throw e;
			}
			getInstance().bringUpEth0();
			// Address and gateway go first, so a failure here returns before any DNS or
			// NetworkConfig change. An empty gateway string passes the null check and still
			// reaches setGatewayAddress.
			if (!ethernetInfo.setAddress(ip, netmask)) {
				return SetResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;
			}

			if (gateway != null && !ethernetInfo.setGatewayAddress(gateway)) {
				return SetResult.Error_Process_GatewayCannotSet;
			}
			final AtomicReference<String> refDns1 = new AtomicReference<String>(
					dns1);
			final AtomicReference<String> refDns2 = new AtomicReference<String>(
					dns2);
			// With both DNS values null, the DNS step and the NetworkConfig DNS fields are
			// skipped.
			if (refDns1.get() != null || refDns2.get() != null) {
				// Each task writes a supplied server to dnsConfig or, when null, fills its
				// reference with the current default; AtomicReference lets the anonymous tasks
				// change these values.
				SenterExecutor.runAllAndWait(new Runnable() {

					@Override
					public void run() {

						if (refDns1.get() != null) {
							dnsConfig.setDns1(refDns1.get());
						} else {
							refDns1.set(getDefaultDns1());
						}
					}
				}, new Runnable() {

					@Override
					public void run() {
						if (refDns2.get() != null) {
							dnsConfig.setDns2(refDns2.get());
						} else {
							refDns2.set(getDefaultDns2());
						}

					}
				});
				if (!IpAddressUtils.isIpv4Address(refDns1.get())) {
					refDns1.set(refDns2.get());
				}
				setDnsServers(refDns1.get(), refDns2.get());
				
				if (refDns1.get() != null) {
					NetworkConfig.setDns1(refDns1.get());
				}
				if (refDns2.get() != null) {
					NetworkConfig.setDns2(refDns2.get());
				}
			}

			SenterExecutor.runAllAndWait(new Runnable() {

				@Override
				public void run() {
					NetworkConfig.setIp(ip);
				}
			}, new Runnable() {

				@Override
				public void run() {
					NetworkConfig.setSubmask(netmask != null ? netmask
							: "255.255.255.0");
				}
			}, new Runnable() {

				@Override
				public void run() {
					if (gateway != null) {
						NetworkConfig.setGateway(gateway);
					}
				}
			});
			res = SetResult.Success;

			return res;
		}
	}

	/**
	 * Null or empty goes to setGatewayAddress unchanged; only a non-empty non-IPv4 string is
	 * refused.
	 */
	public final synchronized static boolean applyGateway(String gateway) {
		if (gateway != null && !gateway.isEmpty()
				&& !IpAddressUtils.isIpv4Address(gateway)) {
			return false;
		}

		return ethernetInfo.setGatewayAddress(gateway);
	}

	public final synchronized static boolean applyDns(String dns1, String dns2) {
		if (dns1 != null && !dns1.isEmpty() && !IpAddressUtils.isIpv4Address(dns1)) {
			return false;
		}
		final AtomicReference<String> refDns1 = new AtomicReference<String>(
				dns1);
		final AtomicReference<String> refDns2 = new AtomicReference<String>(
				dns2);
		// Only dns1 is format-checked. Returns false with no change when both are null; dns2 is
		// never written to dnsConfig and reaches the system only through setDnsServers.
		if (refDns1.get() != null || refDns2.get() != null) {
			SenterExecutor.runAllAndWait(new Runnable() {

				@Override
				public void run() {

					if (refDns1.get() != null) {
						dnsConfig.setDns1(refDns1.get());
					} else {
						refDns1.set(getDefaultDns1());
					}
				}
			}, new Runnable() {

				@Override
				public void run() {
				}
			});
			if (!IpAddressUtils.isIpv4Address(refDns1.get())) {
				refDns1.set(refDns2.get());
			}
			setDnsServers(refDns1.get(), refDns2.get());
			
			if (refDns1.get() != null) {
				NetworkConfig.setDns1(refDns1.get());
			}
			if (refDns2.get() != null) {
				NetworkConfig.setDns2(refDns2.get());
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Same checks as applyStaticConfig, then one sendStaticNetCfg request carries every value; a
	 * failed request is reported as Error_ParameterCheck_InvalidIp.
	 */
	private synchronized static SetResult applyStaticConfigLegacy(String ip,
			String netmask, String gateway, final String dns1, final String dns2)
			throws NetworkException {
		final SetResult res;
		if ((ip == null || !IpAddressUtils.isIpv4Address(ip))) {
			return SetResult.Error_ParameterCheck_InvalidIp;
		} else if ((netmask != null && !IpAddressUtils.isIpv4Address(netmask))) {
			return SetResult.Error_ParameterCheck_InvalidNetmask;
		} else if (((gateway == null) || gateway.isEmpty())
				|| (gateway != null && IpAddressUtils.isIpv4Address(gateway))) {
			;
		} else {
			return SetResult.Error_ParameterCheck_InvalidGateway;
		}
		if (((dns1 == null) || dns1.isEmpty())
				|| (dns1 != null && IpAddressUtils.isIpv4Address(dns1))) {
			;
		} else {
			return SetResult.Error_ParameterCheck_InvalidDns1;
		}
		if (((dns2 == null) || dns2.isEmpty())
				|| (dns2 != null && IpAddressUtils.isIpv4Address(dns2))) {
			;
		} else {
			return SetResult.Error_ParameterCheck_InvalidDns2;
		}

		try {
			connect();
		} catch (NetworkException e) {
			e.printStackTrace();
			throw e;
		}
		getInstance().bringUpEth0();

		boolean setRet = sendStaticNetCfg(ip, netmask, gateway, dns1, dns2);
		if (setRet) {
			res = SetResult.Success;
		} else {
			LogUtil.error("mineVendor", "staticIpST327A: error!");
			res = SetResult.Error_ParameterCheck_InvalidIp;
		}

		return res;
	}

	private static boolean sendStaticNetCfg(String ip, String mask,
			String gateway, String dns1, String dns2) {
		OperateBean operateBean = new OperateBean();
		operateBean.setType(OperateType.setStatic);

		// A null or empty dns2 is replaced by a fixed fallback server; ip, mask, gateway and dns1
		// go through as given.
		InnerStNetCfgInfo staticNetCfgInfo = new InnerStNetCfgInfo(ip, mask,
				gateway, dns1, TextUtils.isEmpty(dns2) ? "114.114.114.114"
						: dns2);
		operateBean.setNetCfgInfo(staticNetCfgInfo);

		OperateResultBean resultBeen;
		try {
			// The result is the reply's isOk flag; an IOException is printed and gives false.
			resultBeen = LocalSocketClient.send(operateBean,
					OperateResultBean.class, 10 * 1000);
			boolean ok = resultBeen.isOk();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}
}
