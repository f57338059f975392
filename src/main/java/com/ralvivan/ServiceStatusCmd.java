/*
 * Reads the result of the service configuration issued to the device and maps its numeric code
 * onto a ConstOnu.ItmsIssueState. execute sends this handler through OnuCmdManager. buildCommand
 * returns the UserInfo.Result getpv path, and parseResponse looks for the first purely numeric
 * line of the reply. When the reply is non-empty but has no numeric line, the key still holds the
 * ITMS_NOT_ISSUE_CONFIG default.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class ServiceStatusCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        if (cmdManager != null) {

            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_TR069_STATUS_ISSUE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_TR069_STATUS_ISSUE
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
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res)
            throws ParseException {
        HashMap<String, Object> result = new HashMap<>();
        // The default is stored before the empty check, but an empty reply throws anyway, so the
        // seeded map is only returned for non-empty replies.
        ConstOnu.ItmsIssueState issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
        result.put("key_param_tr069_service_status", issueResult);
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");

        // the first numeric line carries the issue result code
        for (String t : line) {
            t = t.trim();
            // Trimming lets a number padded with spaces still pass the numeric test. Non-numeric
            // lines such as labels are skipped.
            if (CmdResultParserBase.isNumeric(t)) {
                int iState = Integer.parseInt(t);
                // Code mapping: 0 means issuing, 1 success, 99 not issued, and any other number is
                // a failure. For example, a line "2" yields ITMS_ISSUED_FAIL.
                switch (iState) {
                    case 0:
                        issueResult = ConstOnu.ItmsIssueState.ITMS_IS_ISSUING_CONFIG;
                        result.put("key_param_tr069_service_status",
                                issueResult);
                        break;
                    case 1:
                        issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_SUCCESS;
                        result.put("key_param_tr069_service_status",
                                issueResult);
                        break;
                    case 99:
                        issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
                        result.put("key_param_tr069_service_status",
                                issueResult);
                        break;
                    default:
                        issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_FAIL;
                        result.put("key_param_tr069_service_status",
                                issueResult);
                        break;
                }
                // The breaks inside the switch only leave the switch. This one ends the loop, so
                // later numeric lines are ignored.
                break;
            }
        }
        return result;
    }

}
