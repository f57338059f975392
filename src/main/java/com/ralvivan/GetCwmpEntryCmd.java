/*
 * Reads the Cwmp_Entry node through tcapi and turns two of its fields into state enums.
 * parseResponse scans the reply line by line, maps AcsConnStatus to a RemoteRequestState and
 * Inform_Status to a ReportState, then stores both under the tr069 keys. Each state starts from a
 * default, so both keys are in every map this method returns. execute appends the command name to
 * any send failure.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetCwmpEntryCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_ENTRY_CWMP.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_ENTRY_CWMP.toString());
            cmd.setCmdAttr(0x00030101);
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
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Splits on CRLF. Each trimmed, non-empty line is checked for at most one of the two
        // fields, with AcsConnStatus tested first.
        String[] line = res.split("\r\n");
        int informStateFlag;
        // If the reply has no Inform_Status line, the inform state stays UNKNOWN_ERROR. If it has
        // no AcsConnStatus line, the connection state stays NO_REMOTE_REQ.
        ConstOnu.ReportState informState = ConstOnu.ReportState.UNKNOWN_ERROR;
        ConstOnu.RemoteRequestState connReqState = ConstOnu.RemoteRequestState.NO_REMOTE_REQ;
        // When a field appears more than once, the last line wins, because each match overwrites
        // the state.
        for (String t : line) {
            t = t.trim();
            if (TextUtils.isEmpty(t)) {
                continue;
            }
            if (t.contains("AcsConnStatus")) {
                // 999 stands for an empty value and falls to the default branch (NO_REMOTE_REQ). A
                // non-numeric value makes Integer.parseInt throw NumberFormatException out of
                // parseResponse before the text checks below run.
                int acsConnStatusFlag = 999;
                String acsConnStatusStr = CmdResultParser.parseValue(t);
                if (!TextUtils.isEmpty(acsConnStatusStr)) {
                    acsConnStatusFlag = Integer.parseInt(acsConnStatusStr);
                }
                // Numeric mapping: 1 gives SESSION_INT and 2 gives CONN_REQ_SUCCESS. Anything
                // else, including 0, gives NO_REMOTE_REQ.
                switch (acsConnStatusFlag) {
                    case 1:
                        connReqState = ConstOnu.RemoteRequestState.SESSION_INT;
                        break;
                    case 2:
                        connReqState = ConstOnu.RemoteRequestState.CONN_REQ_SUCCESS;
                        break;
                    default:
                        connReqState = ConstOnu.RemoteRequestState.NO_REMOTE_REQ;
                        break;
                }
                // Text anywhere on the line overrides the numeric mapping. For example, a value of
                // 1 gives SESSION_INT, but if the same line also contains CONN_REQ_FAIL the result
                // is CONN_REQ_FAIL. The checks run in this order, so a line naming both success
                // and fail reads as success.
                if (t.contains("CONN_REQ_SUCCESS")) {
                    connReqState = ConstOnu.RemoteRequestState.CONN_REQ_SUCCESS;
                } else if (t.contains("CONN_REQ_FAIL")) {
                    connReqState = ConstOnu.RemoteRequestState.CONN_REQ_FAIL;
                } else if (t.contains("SESSION_INT")) {
                    connReqState = ConstOnu.RemoteRequestState.SESSION_INT;
                }
            } else if (t.contains("Inform_Status")) {
                // Same sentinel as above: an empty value becomes 999 and ends as UNKNOWN_ERROR.
                informStateFlag = 999;
                String informStateStr = CmdResultParser.parseValue(t);
                if (!TextUtils.isEmpty(informStateStr)) {
                    informStateFlag = Integer.parseInt(informStateStr);
                }
                // Codes 0 to 8 map to nine ReportState values, and only 8 means REPORTED_SUCCESS.
                // For example, 5 gives NO_REPORT_ACS_RESOLVE_FAIL, while 9 or -1 gives
                // UNKNOWN_ERROR.
                switch (informStateFlag) {
                    case 0:
                        informState = ConstOnu.ReportState.NO_REPORT_GATEWAY_IS_BOOTING;
                        break;
                    case 1:
                        informState = ConstOnu.ReportState.NO_REPORT_NO_REMOTE_WAN_CONN;
                        break;
                    case 2:
                        informState = ConstOnu.ReportState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                        break;
                    case 3:
                        informState = ConstOnu.ReportState.NO_REPORT_WAN_DNS_IS_NULL;
                        break;
                    case 4:
                        informState = ConstOnu.ReportState.NO_REPORT_INVALID_ACS_CONFIG;
                        break;
                    case 5:
                        informState = ConstOnu.ReportState.NO_REPORT_ACS_RESOLVE_FAIL;
                        break;
                    case 6:
                        informState = ConstOnu.ReportState.REPORTED_NO_RESPONSE;
                        break;
                    case 7:
                        informState = ConstOnu.ReportState.SESSION_INTERRUPT;
                        break;
                    case 8:
                        informState = ConstOnu.ReportState.REPORTED_SUCCESS;
                        break;
                    default:
                        informState = ConstOnu.ReportState.UNKNOWN_ERROR;
                        break;
                }
            }
        }
        // Stores the enum values themselves rather than text, unlike the string-valued results of
        // GetDdmiCmd and GetPonRtxStatCmd.
        ret.put("key_param_tr069_conn_state", connReqState);
        ret.put("key_param_tr069_inform_state", informState);
        return ret;
    }

}
