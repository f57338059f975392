/*
 * Static parsing helpers shared by the ONU command classes, layered on CommandParserBase. The
 * success and prompt checks both go through parseMark, which passes the reply and a marker string
 * to checkResponse. The value helpers split reply lines on a separator, and the MAC helpers shift
 * an address by a fixed offset in either direction. parseRegisterState turns a raw ACS status
 * reply into a RegisterProcess, which maps the state to a coarse stage whenever it is asked.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.MacAddressUtils;

import java.text.ParseException;
import java.util.Locale;

public class OnuCommandUtil extends CommandParserBase {

    public enum ApiVersion {unknown, V1_0, V2_0}

    /**
     * 判断命令是否执行成功
     *
     * @param cmd "SUCCESS ;FAIL"
     * @return true: SUCCESS ; false: FAIL ; <BR />
     * @throws ParseException
     */
    public static <V> V parseSuccess(String cmd) throws ParseException {
        // The "SUCCESS" marker is the same text as ShellCommand.SUCCESS_MARK. The return type is
        // generic, and callers such as CreateWanCommand cast the result to Boolean.
        return parseMark(cmd, "SUCCESS");
    }

    /**
     * 是否存在 > 提示符号
     *
     * @param cmd 回复
     * @return
     * @throws ParseException
     */
    public static <V> V parsePrompt(String cmd) throws ParseException {
        // The marker has a space on each side, the same text as ShellCommand.PROMPT_MARK.
        return parseMark(cmd, " > ");
    }

    /**
     * 根据指定内容分割数据
     *
     * @param msg 数据
     * @param regularExpression 分割标记
     * @return
     */
    public static String splitValue(String msg, String regularExpression) {
        // regularExpression is a regex, and only the piece after the first match is kept. "a=b=c"
        // split on "=" gives "b", while "key=" gives "" because split drops trailing empty
        // strings.
        String[] keyValue = msg.split(regularExpression);
        if (keyValue.length < 2) return "";
        return keyValue[1].trim();
    }

    /**
     * 把字符串分组，然后以指定字符串串连接，如： "AAABBB" 分组 ":" 结果为 "AA:AB:BB"
     *
     * @param connStr 连接字符串
     * @param jump 每组长度
     * @param args 需要分组的字符串数组
     * @return
     */
    public static String joinGroups(String connStr, int jump, String... args) {
        String resStr = "";

        // A null args array yields the empty string.
        if (args != null) {
            for (int j = 0; j < args.length; j++) {
                if (TextUtils.isEmpty(args[j]) && jump <= 0 && (args[j].length() % jump) != 0) {
                    return null;
                }

                if (j > 0) {
                    resStr += connStr;
                }

                // Several args are joined with connStr between them. For example, ("AABB", "CC")
                // in groups of 2 with ":" gives "AA:BB:CC".
                for (int i = 0; i + jump <= args[j].length(); i += jump) {
                    if (i + jump == args[j].length()) {
                        resStr += args[j].substring(i, i + jump);
                    } else {
                        resStr += args[j].substring(i, i + jump) + connStr;
                    }
                }
            }
        }

        return resStr;
    }

    public static String eponMacToBaseMac(String eponMac) {
        eponMac = eponMac.trim();

        if (TextUtils.isEmpty(eponMac) || !MacAddressUtils.isValidMac(eponMac)) {
            throw new RuntimeException("Mac不合法, mac-->" + eponMac);
        }

        // The base MAC is the EPON MAC shifted by -10 through MacAddressUtils.offsetMac.
        // Upper-casing uses an English locale, so the result does not depend on the device locale.
        String baseMac = MacAddressUtils.offsetMac(eponMac, -10);
        return baseMac.toUpperCase(Locale.ENGLISH);
    }

    public static String baseMacToEponMac(String baseMac) {
        baseMac = baseMac.trim();

        if (TextUtils.isEmpty(baseMac) || !MacAddressUtils.isValidMac(baseMac)) {
            throw new RuntimeException("Mac不合法, mac-->" + baseMac);
        }

        // This is the +10 counterpart of eponMacToBaseMac; BaseMacCommand uses it on the "addr
        // show" output.
        String eponMac = MacAddressUtils.offsetMac(baseMac, +10);
        return eponMac.toUpperCase(Locale.ENGLISH);
    }

    public static <V> V parseRegisterState(String cmd) throws ParseException {
        // REGISTER_POK is the default, so an empty reply, or one without an exact state name, maps
        // to the START stage.
        AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        Log.e("acs reg", String.valueOf(cmd));
        if (!TextUtils.isEmpty(cmd)) {
            String[] line = cmd.split("\r\n");

            lines:
            for (String temp : line) {

                temp = temp.trim();
                LogUtil.info("acs", "检测到注册状态-->" + temp);

                // A line must contain "REGISTER_" and, after trimming, equal a state name exactly.
                // The labelled break stops at the first such line; for example, "REGISTER_OLT_OK"
                // leads to DOWN_MANAGER_CHANNEL.
                if (!TextUtils.isEmpty(temp) && temp.contains("REGISTER_")) {
                    for (AcsRegStatus.REGISTER_STATE s : AcsRegStatus.REGISTER_STATE.values()) {
                        if (s.name().equals(temp)) {
                            state = s;
                            break lines;
                        }
                    }
                }

            }
        }
        // The stage is not stored. It is recomputed from registerState each time
        // getRegisterProcess is called.
        AcsRegStatus.RegisterProcess rProcess = new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                Log.e("acs reg", "getRegisterProcess: " + registerState.toString());
                switch (registerState) {
                    case REGISTER_POK: // 开始
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;

                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_TIMEOUT:
                    case REGISTER_REGISTED:
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;

                    case REGISTER_POK_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK: // 注册成功
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                // States not listed in the switch fall through to null, so a caller can receive a
                // null stage.
                return null;
            }
        };

        return (V) rProcess;
    }

    /**
     * 回复中含有标记为成功
     *
     * @throws ParseException 没有回复
     */
    public static <V> V parseMark(String cmd, String mark) throws ParseException {
        // The marker matching and the value returned are left entirely to
        // CommandParserBase.checkResponse.
        return checkResponse(cmd, mark);
    }

    public static <V> V parseOk() {
        return (V) successResult();
    }

    public static <V> V parseFail() {
        return (V) failureResult();
    }

    /**
     * 取一行中的数值, 如 "Temperature = 45 c" 取 "45"
     */
    public static String extractNumber(String line) {
        return parseValue(line);
    }

    /**
     * 取 "Param value=xxx" 中的值
     */
    public static String parseParamValue(String line) {
        // "Param value=1" yields "1"; a line without "=" yields "".
        return splitValue(line, "=");
    }
}
