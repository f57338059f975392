/*
 * Reads the TR-069 connection, inform and service-configuration states with one fixed debug
 * command and maps the reply's status codes onto ConstOnu enum values. execute builds a
 * BeanOnuCmd, registers this handler as both its comb and its parser, and sends it. buildCommand
 * returns the fixed text. parseResponse first stores a default for each of the three keys, so all
 * three are present in every result it returns. It then overwrites them as the matching status
 * lines are read.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class Tr069StatusCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {

        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_TR069_STATUS.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_TR069_STATUS.toString());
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
    public String buildCommand(Map<String, Object> params) {
        return "sendcmd 71 othertest tr069test showtr069status";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();

        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = response.split("\r\n");

        // These defaults stand whenever the reply has no line for a state, or has a code that none
        // of the branches below recognise.
        ConstOnu.RemoteRequestState connReqState = ConstOnu.RemoteRequestState.NO_REMOTE_REQ;
        ret.put("key_param_tr069_conn_state", connReqState);
        ConstOnu.ReportState informState = ConstOnu.ReportState.NO_REPORT_GATEWAY_IS_BOOTING;
        ret.put("key_param_tr069_inform_state", informState);
        ConstOnu.ItmsIssueState issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
        ret.put("key_param_tr069_service_status", issueResult);

        for (String s1 : line) {
            // Without a split limit, only the text between the first and second colon is examined.
            // A line with no colon gives one element and is skipped.
            String[] temp = s1.split(":");
            if (temp == null || temp.length <= 1)
                continue;
            // Each state variable carries over between lines, so when a label repeats, the last
            // recognised code wins.
            if (temp[0].contains("ConnectStatus")) {
                // NOT_CONN is tested before CONN_CANCEL and CONN_SUCC. A code matching none of
                // them stores the previous state again.
                if (temp[1].contains("NOT_CONN"))
                    connReqState = ConstOnu.RemoteRequestState.NO_REMOTE_REQ;
                else if (temp[1].contains("CONN_CANCEL"))
                    connReqState = ConstOnu.RemoteRequestState.SESSION_INT;
                else if (temp[1].contains("CONN_SUCC"))
                    connReqState = ConstOnu.RemoteRequestState.CONN_REQ_SUCCESS;

                ret.put("key_param_tr069_conn_state", connReqState);

            } else if (temp[0].contains("InformStatus")) {
                // Inside the NOT_START group, the ISSTARTING and NO_ACS_INFO codes leave
                // informState as it was. Example: "InformStatus:NOT_START_NO_TR069_WAN" gives
                // NO_REPORT_NO_REMOTE_WAN_CONN.
                if (temp[1].contains("NOT_START")) {
                    if (temp[1].contains("ISSTARTING")) {

                    } else if (temp[1].contains("NO_REASON")) {
                        informState = ConstOnu.ReportState.UNKNOWN_ERROR;
                    } else if (temp[1].contains("NO_TR069_WAN")) {
                        informState = ConstOnu.ReportState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    } else if (temp[1].contains("TR069_WAN_NOTON")) {
                        informState = ConstOnu.ReportState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    } else if (temp[1].contains("NO_TR069_DNS")) {
                        informState = ConstOnu.ReportState.NO_REPORT_WAN_DNS_IS_NULL;
                    } else if (temp[1].contains("NO_ACS_INFO")) {

                    }
                } else if (temp[1].contains("INFORMING")) {
                    informState = ConstOnu.ReportState.REPORTING;
                } else if (temp[1].contains("FAIL")) {
                    // The sub-codes are tested in this order. Example:
                    // "InformStatus:FAIL_DNS_FAIL" misses NORESPONSE, CANCEL and AUTH_FAIL and
                    // gives NO_REPORT_ACS_RESOLVE_FAIL.
                    if (temp[1].contains("NORESPONSE")) {
                        informState = ConstOnu.ReportState.REPORTED_NO_RESPONSE;
                    } else if (temp[1].contains("CANCEL")) {
                        informState = ConstOnu.ReportState.SESSION_INTERRUPT;
                    } else if (temp[1].contains("AUTH_FAIL")) {
                        informState = ConstOnu.ReportState.NO_REPORT_INVALID_ACS_CONFIG;
                    } else if (temp[1].contains("DNS_FAIL")) {
                        informState = ConstOnu.ReportState.NO_REPORT_ACS_RESOLVE_FAIL;
                    }
                } else if (temp[1].contains("SUCC")) {
                    // This branch is reached only when the code contains none of NOT_START,
                    // INFORMING or FAIL.
                    informState = ConstOnu.ReportState.REPORTED_SUCCESS;
                }

                ret.put("key_param_tr069_inform_state", informState);
            } else if (temp[0].contains("ServiceStatus")) {
                // The tests run in the order START, SUCCESS, FAIL, NO_RESULT. A code matching none
                // of them stores the previous value again.
                if (temp[1].contains("SETCONFIG_START")) {
                    issueResult = ConstOnu.ItmsIssueState.ITMS_IS_ISSUING_CONFIG;
                } else if (temp[1].contains("SETCONFIG_SUCCESS")) {
                    issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_SUCCESS;
                } else if (temp[1].contains("SETCONFIG_FAIL")) {
                    issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_FAIL;
                } else if (temp[1].contains("NO_RESULT")) {
                    issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
                }

                ret.put("key_param_tr069_service_status", issueResult);
            }
        }
        return ret;
    }
}
