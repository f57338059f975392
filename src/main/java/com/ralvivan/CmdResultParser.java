/*
 * Static helpers that turn raw text returned by ONU shell commands into results. parseSuccess,
 * parsePromptResult and promptPattern all funnel into parseResult, which marks a reply as passed
 * when it contains a marker. parseErrorResult instead marks a reply failed when it contains one.
 * Both answer with a map keyed key_exec_result, plus key_exec_failed_detail holding the raw reply
 * on failure. The other methods pull a value, counter, numeric ID or MAC out of output text and
 * keep no state between calls.
 */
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

    /**
     * Splits on a regular expression and keeps only the piece after the first match, so "mode:
     * bridge" with ": " gives "bridge"; for "key=" split drops the trailing empty piece and "" is
     * returned.
     */
    static public String extractValue(String msg, String regularExpression) {
        String[] keyValue = msg.split(regularExpression);
        return keyValue.length < 2 ? "" : keyValue[1].trim();

    }

    /**
     * Cuts each argument into pieces of jump characters and joins pieces and arguments alike with
     * connStr, so (":", 2, "AABBCC") gives "AA:BB:CC" and (":", 2, "AB", "CD") gives "AB:CD"; null
     * args gives an empty string.
     */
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

    /**
     * A null or empty reply raises ParseException at offset 0 rather than counting as a failed
     * command.
     */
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

    /**
     * 取 "key: value" 或 "key=value" 行中的值(分隔符后第一个词)
     */
    public static String parseValue(String line) {
        // Whichever of '=' or ':' comes first is the separator, so "a=b:c" yields "b:c" and "mac:
        // 00:11 x" yields "00:11".
        int pos = line.indexOf('=');
        int colon = line.indexOf(':');
        if (pos < 0 || (colon >= 0 && colon < pos)) {
            pos = colon;
        }
        String value = pos < 0 ? line.trim() : line.substring(pos + 1).trim();
        String[] words = value.split("\\s+");
        return words.length > 0 ? words[0] : "";
    }

    /**
     * 取计数行中最后的数值, 没有数值时为0
     */
    public static long parseCounter(String str) {
        // Each digit run overwrites the previous one, so "rx 12 tx 34" gives 34; a run too long
        // for a long makes Long.parseLong throw NumberFormatException.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(str);
        long value = 0;
        while (m.find()) {
            value = Long.parseLong(m.group(1));
        }
        return value;
    }

    /**
     * 取字符串中的第一组数字, 没有时返回空字符串
     */
    public static String extractId(String str) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(str);
        return m.find() ? m.group(1) : "";
    }

    public static HashMap<String, Object> promptPattern(String cmd) throws ParseException {
        return parsePromptResult(cmd);
    }

    /**
     * 单独一行的返回值(不是回显的命令, 也不是提示符), 否则返回空字符串
     */
    public static String parseLine(String line) {
        String s = line == null ? "" : line.trim();
        // Lines starting with tcapi are the echoed command and lines ending in # are the prompt,
        // so both count as no value.
        if (s.startsWith("tcapi") || s.endsWith("#")) {
            return "";
        }
        return s;
    }

    /**
     * 从返回中找出MAC地址(大写, 冒号分隔)
     */
    public static String parseMac(String res) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}").matcher(res);
        // Either separator, even mixed, is accepted and normalised, so "00-1a-2b-3c-4d-5e" becomes
        // "00:1A:2B:3C:4D:5E".
        return m.find() ? m.group().replace('-', ':').toUpperCase(Locale.ENGLISH) : "";
    }

}
