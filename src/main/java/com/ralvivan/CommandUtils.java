package com.ralvivan;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 命令参数与回复的公共处理 (ResultParser / OnuCommandUtil 的基类)
 */
public class CommandUtils {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * 检查参数至少有 count 个, 返回前 count 个参数
     *
     * @throws InvalidParameterException 参数不足
     */
    public static Object[] copyFrom(int count, Object[] params) {
        if (params == null || params.length < count) {
            throw new InvalidParameterException("参数个数不足, 需要" + count + "个");
        }
        return Arrays.copyOf(params, count);
    }

    public static Object[] getParams(int count, Object[] params) {
        return copyFrom(count, params);
    }

    public static Object[] argsFrom(int count, Object[] params) {
        return copyFrom(count, params);
    }

    public static Object[] requireArgs(int count, Object[] params) {
        return copyFrom(count, params);
    }

    public static Object[] requireParams(int count, Object[] params) {
        return copyFrom(count, params);
    }

    public static Object[] skipArgs(int count, Object[] params) {
        return copyFrom(count, params);
    }

    public static Boolean successResult() {
        return Boolean.TRUE;
    }

    public static Boolean failureResult() {
        return Boolean.FALSE;
    }

    /**
     * 回复中含有关键字为成功
     */
    public static <V> V checkResponse(String response, String keyword) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        return (V) (response.contains(keyword) ? successResult() : failureResult());
    }

    public static <V> V checkResult(String response, String keyword) throws ParseException {
        return checkResponse(response, keyword);
    }

    public static boolean isNumber(String text) {
        return !TextUtils.isEmpty(text) && NUMBER.matcher(text.trim()).matches();
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.trim().matches("\\d+");
    }

    /**
     * 取一行中 (等号之后) 的数值, 如 "Rx power = -18.2 dBm" 取 "-18.2"
     */
    public static String parseValue(String line) {
        if (line == null) {
            return null;
        }
        int eq = line.indexOf('=');
        Matcher m = NUMBER.matcher(eq >= 0 ? line.substring(eq + 1) : line);
        return m.find() ? m.group() : null;
    }

    public static String normalizeValue(String value) {
        return value == null ? "" : value.trim();
    }
}
