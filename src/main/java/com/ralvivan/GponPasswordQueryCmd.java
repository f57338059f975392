package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the xPON password and returns it under key_param_gpon_sn_pwd.
 */
class GponPasswordQueryCmd implements CmdHandler {
    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.G_GET_GPON_PASSWORD.ordinal());
        cmd.setCmdName(OnuCmdId2.G_GET_GPON_PASSWORD.toString());
        cmd.setCmdAttr(66049);
        cmd.setWaitTime(17000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mOnuCmdManager.sendCmd(cmd);
        } catch (Exception e1) {
            throw new Exception(e1.toString() + ":" + cmd.getCmdName());
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "prolinecmd xponpwd display";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        // An empty or null reply is an error rather than an empty result.
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Only the first line containing "XponPwd:" is used. If no line has it, the map comes back
        // empty instead of failing.
        String lines[] = cmd.split("\r\n");
        for (String l : lines) {
            if (!TextUtils.isEmpty(l) && l.contains("XponPwd:")) {
                String password = CmdResultParser.extractValue(l, ":");
                ret.put("key_param_gpon_sn_pwd", password);
                break;
            }
        }

        return ret;
    }
}
