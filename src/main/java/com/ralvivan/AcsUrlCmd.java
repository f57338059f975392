/*
 * Fetches the TR-069 ACS URL. The handler is both builder and parser of its own command, and it
 * reports the value under key_param_tr069_acs_url. The flow is the same as the other
 * ManagementServer getters: execute hands a BeanOnuCmd to OnuCmdManager.sendCmd, buildCommand
 * gives the getpv text and parseResponse reads the reply.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class AcsUrlCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        // With no manager nothing is sent and no error is raised.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_TR069ACS_URL.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_TR069ACS_URL
                    .toString());
            cmd.setCmdAttr(197121);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> sparams) {
        return  "mdm getpv InternetGatewayDevice.ManagementServer.URL";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res)
            throws ParseException {
        HashMap<String, Object> result = new HashMap<>();
        // An empty or null reply is an error at offset 0, not an empty result.
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        for (String l : line) {
            if (!TextUtils.isEmpty(l)) {
                // The loop stops at the first matching line, and the value after = is stored as
                // returned by splitValue. If no line matches, the key is absent.
                if (l.contains("Param value")) {
                    result.put("key_param_tr069_acs_url",
                            OnuCmdUtil.splitValue(l, "="));
                    break;
                }
            }
        }
        return result;
    }

}
