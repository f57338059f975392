package com.ralvivan;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * StOnuInspect 栈命令结果解析的公共部分: 结果表 (key_exec_result) 与 SN/数字的转换
 */
public class CmdResultParserBase {

	/**
	 * 设置成功的结果表
	 */
	public static HashMap<String, Object> buildSuccessMap() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("key_exec_result", true);
		return ret;
	}

	/**
	 * 设置失败的结果表
	 */
	public static HashMap<String, Object> buildFailMap() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("key_exec_result", false);
		return ret;
	}

	public static HashMap<String, Object> successResult() {
		return buildSuccessMap();
	}

	public static HashMap<String, Object> failResult() {
		return buildFailMap();
	}

	/**
	 * 4位厂商代码(ASCII)转换成8位十六进制, 例如 "ZTEG" -> "5A544547"
	 */
	public static String formatSnPrefix(String snPrefix) {
		if (TextUtils.isEmpty(snPrefix)) {
			return "";
		}
		return toHex(snPrefix);
	}

	/**
	 * ASCII字符串转十六进制(大写)
	 */
	public static String toHex(String ascii) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ascii.length(); i++) {
			sb.append(String.format(Locale.ENGLISH, "%02X", ascii.charAt(i) & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制转ASCII字符串
	 */
	public static String fromHex(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 2 <= hex.length(); i += 2) {
			sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return sb.toString();
	}

	/**
	 * 是否数字(可带符号和小数点)
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return str.trim().matches("[-+]?\\d+(\\.\\d+)?");
	}
}
