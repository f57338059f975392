/*
 * Reads the TR-069 inform status and translates the device's status token into a
 * ConstOnu.ReportState. execute sends this handler through OnuCmdManager; buildCommand returns the
 * getpv path and parseResponse scans the reply. The result key is seeded with a default before
 * scanning. A non-empty reply therefore always yields a state, even when no recognised token
 * appears.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class InformStateCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_TR069_STATUS_INFORM.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_TR069_STATUS_INFORM
                    .toString());
            cmd.setCmdAttr(196865);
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
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res)
            throws ParseException {
        HashMap<String, Object> result = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        // NO_REPORT_GATEWAY_IS_BOOTING is the fallback when no line holds a known token. It is
        // stored at once, so an early return or a fall-through still leaves the key set.
        ConstOnu.ReportState informState = ConstOnu.ReportState.NO_REPORT_GATEWAY_IS_BOOTING;
        result.put("key_param_tr069_inform_state", informState);
        for (String t : line) {
            // Trimming first makes whitespace-only lines count as empty and skips them.
            t = t.trim();
            if (!TextUtils.isEmpty(t)) {
                // Each line is tested against the tokens in this fixed order, and the first line
                // matching any token ends the scan. A line containing two tokens maps to the one
                // tested earlier. For example, "Auth_Fail No_Response" becomes REPORTED_AUTH_FAIL.
                if (t.contains("Invalid_WANConn")) {
                    informState = ConstOnu.ReportState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    // Each branch overwrites the seeded default under the same key. The map
                    // therefore always holds exactly one state entry.
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("WANConn_Down")) {
                    informState = ConstOnu.ReportState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("Invalid_Config")) {
                    informState = ConstOnu.ReportState.NO_REPORT_INVALID_ACS_CONFIG;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("Resolve_Fail")) {
                    informState = ConstOnu.ReportState.NO_REPORT_ACS_RESOLVE_FAIL;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("DNS_NULL")) {
                    informState = ConstOnu.ReportState.NO_REPORT_WAN_DNS_IS_NULL;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("Auth_Fail")) {
                    informState = ConstOnu.ReportState.REPORTED_AUTH_FAIL;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("No_Response")) {
                    informState = ConstOnu.ReportState.REPORTED_NO_RESPONSE;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("SESSION_INT")) {
                    informState = ConstOnu.ReportState.SESSION_INTERRUPT;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                } else if (t.contains("Inform_Success")) {
                    informState = ConstOnu.ReportState.REPORTED_SUCCESS;
                    result.put("key_param_tr069_inform_state",
                            informState);
                    break;
                }
            }
        }
        return result;
    }

}
