/*
 * Reads the ONU's LOID settings by sending one fixed debug command and turning the colon-separated
 * text reply into a map. execute wraps the command in a BeanOnuCmd and passes this handler as both
 * its comb and its parser. buildCommand supplies the command text, which ignores its parameters.
 * parseResponse reads the reply line by line into up to three string entries.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class LoidInfoCmd implements CmdHandler {

    private static final String TAG = LoidInfoCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager sends nothing and raises no error.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_LOID_INFO.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_LOID_INFO.toString());
            cmd.setCmdAttr(197121);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);

            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The new exception carries the original only as text, with the command name
                // appended after a colon.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "sendcmd 71 pondbg getloidinfo";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();

        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        // mask the LOID password before logging
        LogUtil.debug(TAG, response.replaceAll("(Onu LoidPwd[^:\\r\\n]*:).*", "$1***"));
        // Each CRLF-separated line is cut at its first colon only, so a value keeps any later
        // colons. The label part is not trimmed, so a line such as "Onu Loid :x", with a space
        // before the colon, matches no branch.
        String[] lt = response.split("\r\n");
        if (lt.length > 0) {
            for (String temp : lt) {
                String[] temp_str = temp.split(":", 2);
                if (temp_str.length > 1) {
                    temp_str[1] = temp_str[1].trim();
                    // "Onu LoidPwd" and "Onu LoidState" do not end with "Onu Loid", so each line
                    // reaches its own branch. Example: "  Onu Loid: 12345" stores "12345" under
                    // the LOID key.
                    if (temp_str[0].endsWith("Onu Loid")) {
                        ret.put("key_param_epon_loid", temp_str[1]);
                    } else if (temp_str[0].endsWith("Onu LoidPwd")) {
                        ret.put("key_param_onu_loid_pwd", temp_str[1]);
                    } else if (temp_str[0].endsWith("Onu LoidState")) {
                        ret.put("key_param_onu_loid_state", temp_str[1]);
                    }
                }
            }
        }
        return ret;
    }
}
