/*
 * Reads the LOID authentication result. execute queues a BeanOnuCmd for E_GET_LOID_AUTH with this
 * object as comb and parser, and buildCommand returns "loid showauthstatus". parseResponse maps a
 * FAIL or SUCCESS value to ConstOnu.AuthStatus under key_param_epon_auth_state.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class LoidAuthCommand implements CmdHandler {

    LoidAuthCommand() {

    }

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.E_GET_LOID_AUTH.ordinal());
            cmd.setCmdName(OnuCmdId.E_GET_LOID_AUTH.toString());
            cmd.setCmdAttr(131329);
            cmd.setWaitTime(17000);// 命令发送之后，等待命令返回的最长时间
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // This call has no try/catch, so exceptions from sendCmd propagate as thrown, without
            // the command name appended.
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "loid showauthstatus";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = cmd.split("\r\n");

        for (String l : lines) {
            if (!TextUtils.isEmpty(l)) {
                // Every line containing "LOID Auth" is checked with no break, so the last such
                // line decides the result.
                if (l.contains("LOID Auth")) {
                    String vLoid = OnuCmdUtil.splitValue(l, ":");
                    // The comparison is exact and case-sensitive. Any value other than "FAIL" or
                    // "SUCCESS" leaves key_param_epon_auth_state unset.
                    if ("FAIL".equals(vLoid)) {
                        ret.put("key_param_epon_auth_state", ConstOnu.AuthStatus.ONU_UNAUTHENTICATED);
                    } else if ("SUCCESS".equals(vLoid)) {
                        ret.put("key_param_epon_auth_state", ConstOnu.AuthStatus.ONU_AUTHENTICATED);
                    }
                }
            }
        }
        return ret;
    }
}
