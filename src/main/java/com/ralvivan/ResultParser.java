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
}
