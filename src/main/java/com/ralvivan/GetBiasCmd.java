/*
 * Reads the laser transmit bias by sending "laser txbias --read". It takes the first line that
 * contains "uA" and stores the text splitValue extracts after '='. The value stays a String; it is
 * not parsed as a number.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取电流 uA
 */
class GetBiasCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_BIAS.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_BIAS.toString());
            cmd.setCmdAttr(196865);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // A send failure propagates unchanged, without the command name appended.
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "laser txbias --read";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(rsp)) {
            // A null or empty reply is a ParseException at offset 0.
            throw new ParseException("命令没有返回", 0);
        }
        String[] array = rsp.split("\r\n");
        for (String str : array) {
            if (!TextUtils.isEmpty(str)) {
                // The unit match is case-sensitive, and the first matching line ends the scan.
                if (str.contains("uA")) {
                    ret.put("key_param_bias_current", OnuCmdUtil.splitValue(str, "="));
                    break;
                }
            }
        }
        return ret;
    }
}
