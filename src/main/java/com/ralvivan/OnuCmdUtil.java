/*
 * Static helpers for device replies and derived values. They map set-command replies to a success
 * flag, split key/value text, join strings in fixed-size chunks and convert between base and EPON
 * MAC addresses with offsets of -10 and +10. They also classify the hardware version and turn a
 * registration-status reply into a handler that chooses the next registration step.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.MacAddressUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class OnuCmdUtil extends CmdResultParserBase {
	/**
	 * 解析设置命令返回值
	 */
	public static HashMap<String, Object> parseSuccess(String msg)
			throws ParseException {
		return parseExecResult(msg, "SUCCESS");
	}

	/**
	 * 解析('>')执行结果
	 */
	public static HashMap<String, Object> parseArrowResult(String msg)
			throws ParseException {
		return parseExecResult(msg, " > ");
	}

	/**
	 * 根据分隔符切分由两个值或两个值以上的字符串,取第二个; 不足两个时返回空字符串
	 */
	public static String splitValue(String msg, String regularExpression) {
		// The separator is a regular expression. Only the second part is kept, so "a=b=c" with "="
		// gives "b"; text without the separator gives "".
		String[] keyValue = msg.split(regularExpression);
		if (keyValue.length < 2) {
			return "";
		}
		return keyValue[1].trim();
	}

	/**
	 * 将每个字符串按固定长度切分,并用连接符连接
	 */
	public static String joinChunks(String conStr, int dividedLenght,
			String... strs) {
		String toStr = "";
		if (strs != null) {
			for (int j = 0; j < strs.length; j++) {
				// One empty string, a non-positive length or a length that is not a multiple of
				// the chunk size makes the whole call return null; a null array returns "".
				// Example: joinChunks(":", 2, "AABB", "CC") gives "AA:" then "AA:BB", and the
				// second string adds ":CC", giving "AA:BB:CC".
				if (TextUtils.isEmpty(strs[j])
						|| dividedLenght <= 0
						|| strs[j].length() % dividedLenght != 0) {
					return null;
				} else {
					if (j > 0) {
						toStr += conStr;
					}
					for (int i = 0; i + dividedLenght <= strs[j].length(); i += dividedLenght) {
						if (i + dividedLenght == strs[j].length()) {
							toStr = toStr
									+ strs[j].substring(i, i + dividedLenght);
						} else {
							toStr = toStr
									+ strs[j].substring(i, i + dividedLenght)
									+ conStr;
						}
					}
				}
			}
		}
		return toStr;
	}

	/**
	 * 由EPON MAC计算基础MAC
	 */
	public static String toBaseMac(String eponMac) {
		// Trimmed before validation, and the result is upper-cased with an English locale so the
		// hex letters do not depend on the device locale. toEponMac applies the opposite offset.
		String mac = eponMac.trim();
		if (TextUtils.isEmpty(mac) || !MacAddressUtils.isValidMac(mac)) {
			throw new RuntimeException(new StringBuilder()
					.append("Mac不合法, mac-->").append(mac).toString());
		}
		String baseMac = MacAddressUtils.offsetMac(mac, -10);
		return baseMac.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * 根据硬件版本判断ONU版本
	 */
	public static OnuVersion getOnuVersion() {
		OnuState state = OnuState.getInstance();
		if (state != null) {
			String v = state.getHardwareVersion();
			if (!TextUtils.isEmpty(v)) {
				// V2.0 is checked first. A lowercase "v1.0" matches only as the whole string,
				// while the contains test looks for uppercase "V1.0".
				if ("V2.0".equals(v) || (v.contains("V2.0"))) {
					return OnuVersion.V2_0;
				} else if ("v1.0".equals(v) || (v.contains("V1.0"))) {
					return OnuVersion.V1_0;
				}
			}
		}
		return OnuVersion.unknown;
	}

	/**
	 * 由基础MAC计算EPON MAC
	 */
	public static String toEponMac(String baseMac) {
		String mac = baseMac.trim();
		if (TextUtils.isEmpty(mac) || !MacAddressUtils.isValidMac(mac)) {
			throw new RuntimeException(new StringBuilder()
					.append("Mac不合法, mac-->").append(mac).toString());
		}
		String eponMac = MacAddressUtils.offsetMac(mac, 10);
		return eponMac.toUpperCase(Locale.ENGLISH);
	}
	
	/**
	 * 解析ONU注册状态
	 */
	public static HashMap<String, Object> parseRegisterProgress(String msg)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		// Stays REGISTER_POK when the reply is empty or no trimmed line equals a state name
		// exactly. The labelled break stops at the first line that matches.
		ConstOnu.RegisterState state = ConstOnu.RegisterState.REGISTER_POK;
		if (!TextUtils.isEmpty(msg)) {
			String[] line = msg.split("\r\n");

			lines:
			for (String temp : line) {
				temp = temp.trim();
				LogUtil.info("mine", "检测到注册状态-->" + temp);
				if (!TextUtils.isEmpty(temp) && temp.contains("REGISTER_")) {
					for (ConstOnu.RegisterState sate : ConstOnu.RegisterState
							.values()) {
						if (sate.name().equals(temp)) {
							state = sate;
							break lines;
						}
					}
				}

			}
		}
		ConstOnu.RegisterHandler rProcess = new ConstOnu.RegisterHandler(state) {

			@Override
			public ConstOnu.RegisterStep nextStep() {
				ConstOnu.RegisterStep nextStep = null;
				// Several states share a step; for example REGISTER_OLT_TIMEOUT leads back to
				// REGISTER_OLT. Any state not listed gives a null step.
				switch (registerState) {
				case REGISTER_POK:
					nextStep = ConstOnu.RegisterStep.START;
					break;

				case REGISTER_OLT:
				case REGISTER_OLT_FAIL:
				case REGISTER_OLT_TIMEOUT:
					nextStep = ConstOnu.RegisterStep.REGISTER_OLT;
					break;
					
				case REGISTER_DOWN_BUSINESS_FAIL:
				case REGISTER_DOWN_BUSINESS_TIMEOUT:
				case REGISTER_POK_TIMEOUT:
				case REGISTER_OK_DOWN_BUSINESS:
					nextStep = ConstOnu.RegisterStep.DOWN_BUSINESS;
					break;
					
				case REGISTER_OLT_OK:
					nextStep = ConstOnu.RegisterStep.DOWN_MANAGER_CHANNEL;
					break;
					
				case REGISTER_OLT_OK_CONNECT_ITMS:
				case REGISTER_NOACCOUNT_LIMITED:
				case REGISTER_NOACCOUNT_NOLIMITED:
				case REGISTER_NOMATCH_LIMITED:
				case REGISTER_NOMATCH_NOLIMITED:
				case REGISTER_NOUSER_LIMITED:
				case REGISTER_NOUSER_NOLIMITED:
				case REGISTER_REGISTED:
				case REGISTER_TIMEOUT:
					nextStep = ConstOnu.RegisterStep.REGISTER_ACS;
					break;
					
				case REGISTER_OK:
					nextStep = ConstOnu.RegisterStep.SUCCESS;
					break;
				default:
					break;
				}
				return nextStep;
			}
		};
		ret.put("key_param_onu_registe_progress", rProcess);
		return ret;
	}

	/**
	 * <p>
	 * 解析执行结果
	 * </P>
	 */
	private static HashMap<String, Object> parseExecResult(String msg,
			String pattern) throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(msg)) {
			throw new ParseException("没有返回值", 0);
		}
		// The pattern takes priority over "FAIL". A reply with neither gives an empty map, so
		// callers must treat a missing "key_exec_result" as undecided.
		if (msg.contains(pattern)) {
			ret.put("key_exec_result", true);
		} else if (msg.contains("FAIL")) {
			ret.put("key_exec_result", false);
			ret.put("key_exec_failed_detail", msg);
		}
		return ret;
	}

	/**
	 * 取 "Param value=" 之后的值
	 */
	public static String parseStatusValue(String line) {
		// For "Param value=abc" this returns "abc".
		return splitValue(line, "=");
	}

	public static enum OnuVersion {
		unknown, V1_0, V2_0
	}
}
