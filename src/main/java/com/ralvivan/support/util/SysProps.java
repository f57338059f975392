/*
 * Reads and writes Android system properties: single reads go through SystemProperties, the full
 * list is parsed from getprop output, and writes run setprop through ShellExecutor after null and
 * length checks and shell quoting. The nested NetConfig and EthernetHolder groups, reached through
 * the static net and ethernet instances, map each getter and setter to one fixed property key, so
 * they share the rules of getSysProp and setSysProp.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;

import com.ralvivan.support.util.SystemProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作系统相关参数,在本类的目的是让你直接调用,而非写shell脚本
 */
public class SysProps {

	public static final NetConfig net = new NetConfig();

	public static final EthernetHolder ethernet = new EthernetHolder();

	/**
	 * 获取系统属性
	 * 
	 * @param strKey
	 *            属性的名称
	 */
	public static String getSysProp(String strKey) {

		if(strKey==null ){
			throw new IllegalArgumentException();
		}
		
		return SystemProperties.get(strKey);
	}

	public static Map<String, String> getSysProps() {

		Map<String, String> mapSysProp = new HashMap<String, String>();
		// Each getprop line has the form [key]: [value]; if the command yields null the map comes
		// back empty.
		List<String> lisString = ShellExecutor.execute("getprop");
		if (lisString != null) {
			for (String ret : lisString) {
				if (!TextUtils.isEmpty(ret)) {
					String strTemp[] = ret.split(":", 2);
					// 需要同时有键和值
					if (strTemp.length > 1) {
						// After trimming, the regex strips one leading [ and one trailing ] from
						// each side.
						mapSysProp.put(strTemp[0].trim().replaceAll("^\\[|\\]$", ""),
								strTemp[1].trim().replaceAll("^\\[|\\]$", ""));
					}
				}
			}
		}
		return mapSysProp;
	}

	/**
	 * 设置系统属性
	 * 
	 * @param strKey
	 *            属性的名称
	 * @param strValue
	 *            属性的值
	 */
	public static void setSysProp(String strKey, String strValue) {

		if(strKey==null || strValue == null){
			throw new IllegalArgumentException();
		}
		
		// Keys may have at most 31 characters and values at most 91; a 32-character key or a
		// 92-character value throws IllegalArgumentException before any command runs.
		final int KEY_VALUE_MAX_LEN = 32;

		if (strKey.length() >= KEY_VALUE_MAX_LEN) {
			throw new IllegalArgumentException("setSysProp 键最长可设置"
					+ (KEY_VALUE_MAX_LEN - 1) + "个字符，当前" + strKey + "长度为"
					+ strKey.length());
		}

		if (strValue.length() >= 92) {
			throw new IllegalArgumentException("setSysProp 值最长可设置"
					+ "91个字符，当前" + strValue
					+ "长度为" + strValue.length());
		}

		// A whitespace-only value is sent as an empty quoted string.
		if (strValue.trim().isEmpty()) {
			strValue = "";
		}

		final String COMMAND_SETPROP = "setprop";
		// Both arguments are single-quoted so spaces and shell characters reach setprop as one
		// argument each; the command's output is ignored.
		String strComm = COMMAND_SETPROP + " " + shellQuote(strKey) + " "
				+ shellQuote(strValue);
		ShellExecutor.execute(strComm);
	}

	/**
	 * Each ' becomes '\'' (close quote, escaped quote, reopen), so it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Groups the ppp0 and eth0 accessors plus the deprecated net.dns1 and net.dns2 ones; the
	 * private constructor means instances are made only inside SysProps, here once for net.
	 */
	public static final class NetConfig {
		public final PppConfig ppp = new PppConfig();
		public final NetEth0Config eth0 = new NetEth0Config();

		private NetConfig() {
		}

		/**
		 * Accessors for the net.ppp0 local IP, remote IP and DNS keys; setters throw on null or
		 * over-long values through setSysProp.
		 */
		public static final class PppConfig {
			private PppConfig() {
			}

			/**
			 * 获取ppp0IP
			 */
			public String getLocalIp() {
				return SysProps.getSysProp("net.ppp0.local-ip");
			}

			/**
			 * 设置ppp0IP
			 */
			public void setLocalIp(String localIp) {
				SysProps.setSysProp("net.ppp0.local-ip", localIp);
			}

			/**
			 * 获取ppp0远程IP
			 */
			public String getRemoteIp() {

				return SysProps.getSysProp("net.ppp0.remote-ip");
			}

			/**
			 * 设置ppp0远程IP
			 */
			public void setRemoteIp(String remoteIp) {
				SysProps.setSysProp("net.ppp0.remote-ip", remoteIp);

			}

			/**
			 * 获取ppp0DNS 1
			 */
			public String getDns1() {
				return SysProps.getSysProp("net.ppp0.dns1");
			}

			/**
			 * 设置ppp0DNS 1
			 */
			public void setDns1(String dns1) {
				SysProps.setSysProp("net.ppp0.dns1", dns1);
			}

			/**
			 * 获取ppp0DNS 2
			 */
			public String getDns2() {
				return SysProps.getSysProp("net.ppp0.dns2");
			}

			/**
			 * 设置ppp0DNS 2
			 */
			public void setDns2(String dns2) {
				SysProps.setSysProp("net.ppp0.dns2", dns2);
			}
		}

		/**
		 * 获取默认DNS 1,废弃.请使用{@link NetEth0Config#getDns1}
		 */
		@Deprecated
		public String getDns1() {
			return SysProps.getSysProp("net.dns1");
		}

		/**
		 * 设置默认DNS 1，废弃.请使用{@link NetEth0Config#setDns1}
		 */
		@Deprecated
		public void setDns1(String dns1) {
			SysProps.setSysProp("net.dns1", dns1);
		}

		/**
		 * 获取默认DNS 2，废弃.请使用{@link NetEth0Config#getDns2}
		 */
		@Deprecated
		public String getDns2() {
			return SysProps.getSysProp("net.dns2");
		}

		/**
		 * 设置默认DNS 2，废弃.请使用{@link NetEth0Config#setDns2}
		 */
		@Deprecated
		public void setDns2(String dns2) {
			SysProps.setSysProp("net.dns2", dns2);
		}

		/**
		 * Same pattern for net.eth0.dns1 and net.eth0.dns2, the replacements named by the
		 * deprecated NetConfig DNS methods.
		 */
		public static final class NetEth0Config {
			private NetEth0Config() {
			}

			/**
			 * 获取 net.eth0.dns1
			 */
			public String getDns1() {
				return SysProps.getSysProp("net.eth0.dns1");
			}

			/**
			 * 设置 net.eth0.dns1
			 */
			public void setDns1(String dns1) {
				SysProps.setSysProp("net.eth0.dns1", dns1);
			}

			/**
			 * 获取 net.eth0.dns2
			 */
			public String getDns2() {
				return SysProps.getSysProp("net.eth0.dns2");
			}

			/**
			 * 设置 net.eth0.dns2
			 */
			public void setDns2(String dns2) {
				SysProps.setSysProp("net.eth0.dns2", dns2);
			}
		}

	}

	/**
	 * Holds the dhcp group; like the other holders it can only be constructed inside SysProps.
	 */
	public static final class EthernetHolder {
		private EthernetHolder() {
		}

		public DhcpConfig dhcp = new DhcpConfig();

		/**
		 * Each accessor maps to one dhcp.eth0 key; reads return what SystemProperties gives with
		 * no address checks, and writes obey the setSysProp limits.
		 */
		public static final class DhcpConfig {
			private DhcpConfig() {
			}

			/**
			 * 获取ip
			 */
			public String getIpAddress() {
				return SysProps.getSysProp("dhcp.eth0.ipaddress");

			}

			/**
			 * 设置ip
			 * 
			 * @param ipaddress
			 */
			public void setIpAddress(String ipaddress) {

				SysProps.setSysProp("dhcp.eth0.ipaddress", ipaddress);
			}

			/**
			 * 获取mask地址
			 */
			public String getMask() {
				return SysProps.getSysProp("dhcp.eth0.mask");

			}

			/**
			 * 设置mask地址
			 */
			public void setMask(String mask) {
				SysProps.setSysProp("dhcp.eth0.mask", mask);

			}

			public String getGateway() {
				return SysProps.getSysProp("dhcp.eth0.gateway");

			}

			public void setGateway(String gateway) {
				SysProps.setSysProp("dhcp.eth0.gateway", gateway);
			}

			/**
			 * 获取DNS 1地址
			 */
			public String getDns1() {
				return SysProps.getSysProp("dhcp.eth0.dns1");
			}

			/**
			 * 设置DNS 1地址
			 */
			public void setDns1(String dns1) {
				SysProps.setSysProp("dhcp.eth0.dns1", dns1);
			}

			/**
			 * 获取DNS 2地址
			 */
			public String getDns2() {
				return SysProps.getSysProp("dhcp.eth0.dns2");
			}

			/**
			 * 设置DNS 2地址
			 */
			public void setDns2(String dns2) {
				SysProps.setSysProp("dhcp.eth0.dns2", dns2);

			}
		}
	}
}
