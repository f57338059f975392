package com.ralvivan.support.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpAddressUtils {

	/*
	 * check the IP address valid
	 */
	public static boolean isIpv4Address(String strIP) {
		boolean bRet = false;

		// 判断是否是 ip 地址字符串

		String reg = "(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))"
		             + "(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}";

		Pattern isIp = null;
		Matcher matcher = null;
		if (strIP != null) {
			isIp = Pattern.compile(reg);
			matcher = isIp.matcher(strIP);
			if (matcher.matches())
				bRet = true;
			else
				bRet = false;
		}

		return bRet;
	}

	/*
	 * check the IP address valid and not null 
	 */
	public static boolean isIpv4AddressNonNull(String strIP) {
		boolean ret = false;

		if(strIP != null){

			// check the ipv4 address
			ret = isIpv4Address(strIP);
		}
		
		return ret;
	}
	
	
	/*
	 * check the ip:port valid
	 */
	public static boolean isValidIpPort(String ip_port) {

		if (ip_port.contains(":") == false || ip_port.endsWith(":") == true)
			return false;

		// 按 ： 分开
		String[] splitIp_Port = ip_port.split(":");

		if (splitIp_Port.length != 2)
			return false;

		if (isIpv4Address(splitIp_Port[0]) == false)
			return false;

		// 检测port端口是否是合法数字
		// 至少含一个非0数字的数字串
		String reg = "^[0-9]*[1-9][0-9]*$";

		// The port must be all digits with at least one nonzero digit, so leading zeros such as
		// 0080 pass.
		Pattern p = Pattern.compile(reg);

		Matcher isNumber = p.matcher(splitIp_Port[1]);

		if (isNumber.matches() == false)
			return false;

		return true;
	}
	
}
