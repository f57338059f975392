package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.util.MacAddressUtils;

import java.text.ParseException;
import java.util.Locale;

public class ResultParser extends CommandUtils{

    public static <V> V parseSuccess(String cmd) throws ParseException {
        return matchResult(cmd,"SUCCESS");
    }

    public static <V> V parseUnknownError(String cmd) throws ParseException {
        return matchResult(cmd,"unknown error");
    }

    public static <V> V parsePrompt(String cmd) throws ParseException {
        return matchResult(cmd, "# ");
    }

    public static String getValueAfter(String msg, String regularExpression){
        String[] keyValue = msg.split(regularExpression);
        return keyValue.length < 2 ? "" : keyValue[1].trim();
    }

    public static String splitAndJoin(String connStr, int jump, String... args) {
        String resStr = "";
        if (args != null){
            for (int j=0;j<args.length;j++){

                if (TextUtils.isEmpty(args[j]) || jump <= 0 || args[j].length() % jump != 0) {
                    return null;
                }

                if (j > 0){
                    resStr += connStr;
                }

                for (int i = 0;i + jump <= args[j].length(); i+=jump) {

                    if (i + jump == args[j].length()){
                        resStr += args[j].substring(i, i + jump);
                    }else {
                        resStr += args[j].substring(i, i + jump)+connStr;
                    }
                }
            }
        }

        return resStr;
    }
    /**
     * OLT注册PON口的物理MAC地址
     * 最后一位需要减去10
     */
    public static String convertToBaseMac(String eponMac) {
        String s = eponMac.trim();
        if (TextUtils.isEmpty(s) || !MacAddressUtils.isValidMac(s)) {
            throw new RuntimeException("Mac不合法, mac-->" + s);
        }
        String baseMac = MacAddressUtils.offsetMac(s, -10);
        return baseMac.toUpperCase(Locale.ENGLISH);
    }

    static <V> V parseMatch(String cmd, String patternError) throws ParseException {
        if(TextUtils.isEmpty(cmd)){
            throw new ParseException("没有返回值",0);
        }
        if(cmd.contains(patternError)){
            return (V) CommandUtils.failureResult();
        }
        return (V) CommandUtils.successResult();
    }

    /**
     * 回复中含有关键字为成功
     */
    static <V> V matchResult(String cmd, String keyword) throws ParseException {
        return checkResponse(cmd, keyword);
    }

    /**
     * 回复中不含关键字 (如 "Usage:") 为成功
     */
    public static <V> V checkKeyword(String cmd, String keyword) throws ParseException {
        return parseMatch(cmd, keyword);
    }

    /**
     * 命令执行的一般结果: 回复中没有 "FAIL" 或 "Usage:" 为成功
     */
    public static <V> V parse(String cmd) throws ParseException {
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("没有返回值", 0);
        }
        if (cmd.contains(PromptCommand.failText) || cmd.contains("Usage:")) {
            return (V) failureResult();
        }
        return (V) successResult();
    }

    public static <V> V parseCommandResult(String cmd) throws ParseException {
        return parse(cmd);
    }

    public static <V> V checkResult(String cmd) throws ParseException {
        return parse(cmd);
    }

    public static <V> V parseDefault(String cmd) throws ParseException {
        return parse(cmd);
    }

    public static Boolean success() {
        return successResult();
    }

    public static Boolean failure() {
        return failureResult();
    }

    public static String valueAfter(String msg, String regularExpression) {
        return getValueAfter(msg, regularExpression);
    }

    /**
     * 取 "key=value" 中的值
     */
    public static String extractValue(String line) {
        return line == null ? "" : getValueAfter(line, "=");
    }

    /**
     * 取 "key=123" 中的数字
     */
    public static String getNumericValue(String line) {
        return digitsOf(extractValue(line));
    }

    /**
     * 取字符串中的第一组数字, 没有时为空串
     */
    public static String digitsOf(String text) {
        if (text == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(text);
        return m.find() ? m.group() : "";
    }

    /**
     * 取回复中的MAC地址 (AA:BB:CC:DD:EE:FF)
     */
    public static String parseMac(String cmd) throws ParseException {
        if (!TextUtils.isEmpty(cmd)) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}").matcher(cmd);
            if (m.find()) {
                return m.group().replace('-', ':').toUpperCase(Locale.ENGLISH);
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
