package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * ZTE ONU (sendcmd / setmac) 命令返回结果解析
 */
public class ResponseParser extends CmdResultParserBase {

	/**
	 * 通用结果: 有返回且没有失败/错误/用法提示即为成功
	 */
	public static HashMap<String, Object> parseDefault(String res) throws ParseException {
		if (TextUtils.isEmpty(res)) {
			throw new ParseException("命令没有返回", 0);
		}
		String lower = res.toLowerCase(Locale.ENGLISH);
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (lower.contains("fail") || lower.contains("error") || lower.contains("usage:")
				|| lower.contains("not found")) {
			ret.put("key_exec_result", false);
			ret.put("key_exec_failed_detail", res);
		} else {
			ret.put("key_exec_result", true);
		}
		return ret;
	}

	public static HashMap<String, Object> parseGeneralResponse(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseCommonResult(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseSetResponse(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseResult(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseWanResponse(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseTrace(String res) throws ParseException {
		return parseDefault(res);
	}

	public static HashMap<String, Object> parseTraceResponse(String res) throws ParseException {
		return parseDefault(res);
	}

	/**
	 * "get tag:" 与 "tag end" 之间的字节(空格分隔的十六进制)拼成大写十六进制串
	 */
	public static String parseSnTag(String tag) {
		if (tag == null) {
			return "";
		}
		return tag.replaceAll("\\s+", "").toUpperCase(Locale.ENGLISH);
	}

	/**
	 * 解析零配置注册进度
	 */
	public static HashMap<String, Object> parseAcsRegisteResult(String res) throws ParseException {
		return OnuCmdUtil.parseRegisterProgress(res);
	}
}
