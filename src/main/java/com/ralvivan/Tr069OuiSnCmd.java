/*
 * Reads the CPE OUI and serial number through one fixed debug command and maps the reply into two
 * string entries. execute builds a BeanOnuCmd and registers this handler as both its comb and its
 * parser. buildCommand returns the fixed command text. parseResponse logs every reply line and
 * fills a key whenever its label appears.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069OuiSnCmd implements CmdHandler {

    private static final String TAG = Tr069OuiSnCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_TR069_OUISN.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_TR069_OUISN.toString());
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
        return "sendcmd 71 othertest tr069test showouisn";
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
                LogUtil.debug(TAG, "TR069 oui sn:" + t);
                // With no split limit, only the text between the first and second colon is used as
                // the value, and it is not trimmed.
                String[] tC = t.split(":");
                // The OUI test comes first, so a label that contains both "OUI" and "SN" is read
                // as the OUI.
                if (tC[0].contains("OUI")) {
                    if (tC.length > 1) {
                        // Backspace characters are removed from the OUI value only; the SN value
                        // is compared and stored unchanged.
                        tC[1] = tC[1].replace("\b", "");
                        // A literal "%s" in the reply is treated as no value. Example: "OUI:%s"
                        // stores "", while "OUI:ABC" stores "ABC".
                        if (tC[1].equals("%s")) {
                            ret.put("key_param_cpe_oui", "");
                        } else {
                            ret.put("key_param_cpe_oui", tC[1]);
                        }
                    } else {
                        ret.put("key_param_cpe_oui", "");
                    }
                } else if (tC[0].contains("SN")) {
                    if (tC.length > 1) {
                        if (tC[1].equals("%s")) {
                            ret.put("key_param_cpe_sn", "");
                        } else {
                            ret.put("key_param_cpe_sn", tC[1]);
                        }
                    } else {
                        // A matching label with no colon still creates the key, with an empty
                        // value.
                        ret.put("key_param_cpe_sn", "");
                    }
                }
            }
        }
        return ret;
    }
}
