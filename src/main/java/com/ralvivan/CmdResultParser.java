package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.util.MacAddressUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * 命令返回结果解析类
 */
public class CmdResultParser extends CmdResultParserBase {

    public static HashMap<String, Object> parseSuccess(String cmd) throws ParseException {
        return parseResult(cmd, "SUCCESS");
    }

    public static HashMap<String, Object> parsePromptResult(String cmd) throws ParseException {
        return parseResult(cmd, "# ");
    }

    static public String extractValue(String msg, String regularExpression) {
        String[] keyValue = msg.split(regularExpression);
        return keyValue.length < 2 ? "" : keyValue[1].trim();

    }

    static public String splitAndJoin(String connStr, int jump, String... args) {
        String resStr = "";
        if (args != null) {
            for (int j = 0; j < args.length; j++) {
                if (TextUtils.isEmpty(args[j]) && jump <= 0 && args[j].length() % jump != 0)
                    return null;
                if (j > 0)
                    resStr += connStr;
                for (int i = 0; i + jump <= args[j].length(); i += jump) {
                    if (i + jump == args[j].length())
                        resStr += args[j].substring(i, i + jump);
                    else
                        resStr += args[j].substring(i, i + jump) + connStr;
                }
            }
            return resStr;
        }
        return resStr;
    }

    /**
     * 校验MAC地址，并返回偏移-10后的基础MAC（大写）
     */
    public static String toBaseMac(String eponMac) {
        String s = eponMac.trim();
        if (TextUtils.isEmpty(s) || !MacAddressUtils.isValidMac(s)) {
            throw new RuntimeException("Mac不合法, mac-->" + s);
        }
        String baseMac = com.ralvivan.support.util.MacAddressUtils.offsetMac(s, -10);
        return baseMac.toUpperCase(Locale.ENGLISH);
    }

    static HashMap<String, Object> parseResult(String cmd, String pattern)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("没有返回值", 0);
        }
        if (cmd.contains(pattern)) {
            ret.put("key_exec_result", true);
        } else {
            ret.put("key_exec_result", false);
            ret.put("key_exec_failed_detail", cmd);
        }
        return ret;
    }

    static HashMap<String, Object> parseErrorResult(String cmd, String patternError)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("没有返回值", 0);
        }
        if (cmd.contains(patternError)) {
            ret.put("key_exec_result", false);
            ret.put("key_exec_failed_detail", cmd);
        } else {
            ret.put("key_exec_result", true);
        }
        return ret;
    }

}
