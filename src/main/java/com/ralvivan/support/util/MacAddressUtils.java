/*
 * Checks colon-separated MAC text and shifts a MAC address by a step, changing only its last three
 * bytes.
 */
package com.ralvivan.support.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddressUtils {

	/*
	 * 检查mac地址合法性
	 */
	public static boolean isValidMac(String mac) {
		boolean bRet = false;

		// 判断是否是 地址字符串
		String reg = "([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}";

		Pattern p = Pattern.compile(reg);

		// mac must be non-null; matching against null throws NullPointerException.
		Matcher isMac = p.matcher(mac);

		if (isMac.matches())
			bRet = true;

		return bRet;
	}

	/*
	 * 将Mac地址转换成长整型
	 */
	private static long parseMacToLong(String MAC) {
		MAC = MAC.replaceAll("\\:", "");
		long longMac = Long.parseLong(MAC, 16);
		return longMac;
	}

	/*
	 * Mac地址偏移
	 */
	public static String offsetMac(String macSrc, int step) {

		// 先转换成长整型，对长整型进行加减
		long macSrcValue = parseMacToLong(macSrc);

		// 修改长整型中低24位，
		// 实现Mac地址后三个字节加减

		// 1，取前缀
		String prefix = macSrc.substring(0, 9);

		// 2，处理加减
		long offset = step;

		// Example: 00:11:22:33:44:FF with step 1 gives 0x001122334500; its last six hex digits
		// 334500 become 33:45:00 after the source's first nine characters 00:11:22:, so any carry
		// past the low 24 bits is dropped and the new digits are lowercase.
		macSrcValue += offset;

		String hexMac = Long.toHexString(macSrcValue);

		// 获取后6个字符
		String leftMac = hexMac.substring(hexMac.length() - 6);

		// 填入 01:02:03 格式
		StringBuffer sb = new StringBuffer(leftMac);

		sb.insert(2, ":");
		sb.insert(5, ":");

		return prefix + sb.toString();
	}

}
