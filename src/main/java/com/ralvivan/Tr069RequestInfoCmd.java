/*
 * Fetches the TR-069 connection-request user name and password with one fixed debug command and
 * parses the text reply into a map. execute builds a BeanOnuCmd, registers this handler as both
 * its comb and its parser, and sends it. buildCommand returns the fixed text. parseResponse logs
 * every line except the password line and stores the values for the two labels it recognises.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069RequestInfoCmd implements CmdHandler {

    private static final String TAG = Tr069RequestInfoCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_TR069REQUEST_INFO.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_TR069REQUEST_INFO.toString());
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
    public String buildCommand(Map<String, Object> params) {
        return "sendcmd 71 othertest tr069test showitmsconnrequest";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = response.split("\r\n");
        if (line.length > 0) {

            for (String t : line) {
                // the password line is not logged
                if (!t.contains("tConnectionRequestPassword")) {
                    LogUtil.debug(TAG, "TR069 ACS:" + t);
                }
                // The limit of 2 splits only at the first colon, so a password that contains
                // colons is kept whole.
                String[] tC = t.split(":", 2);
                // The match uses contains. Example: "  tConnectionRequestUsername: admin" stores
                // "admin" after trimming.
                if (tC[0].contains("tConnectionRequestUsername")) {
                    if (tC.length > 1) {
                        ret.put("key_param_tr069_request_user", tC[1].trim());
                    } else {
                        // A matching label without a colon still creates the key, with an empty
                        // string as its value.
                        ret.put("key_param_tr069_request_user", "");
                    }

                } else if (tC[0].contains("tConnectionRequestPassword")) {
                    if (tC.length > 1) {
                        ret.put("key_param_tr069_request_pwd", tC[1].trim());
                    } else {
                        ret.put("key_param_tr069_request_pwd", "");
                    }
                }
            }
        }
        return ret;
    }
}
