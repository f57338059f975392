/*
 * Reads the device account entry and derives an ItmsIssueState from two numeric fields,
 * registerStatus and registerResult. The result is stored under key_param_tr069_service_status,
 * which every returned map carries and which defaults to ITMS_NOT_ISSUE_CONFIG. Send failures
 * leave execute unwrapped, and a null manager makes it do nothing.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetDeviceAccountCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_ENTRY_DEVICE_ACCOUNT.toString());
            cmd.setCmdAttr(0x00030101);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "tcapi show deviceAccount_Entry";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        ConstOnu.ItmsIssueState issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        // 99 marks a field that is absent or empty; registerResult 99 is also matched explicitly
        // below.
        int registerStatus = 99;
        int registerResult = 99;
        for (String l : line) {
            if (TextUtils.isEmpty(l)) {
                continue;
            }
            // Tested first, so a line containing both names counts as registerStatus.
            if (l.contains("registerStatus")) {
                String registerStatusStr = CmdResultParser.parseValue(l);
                if (!TextUtils.isEmpty(registerStatusStr)) {
                    registerStatus = Integer.parseInt(registerStatusStr);
                }
            } else if (l.contains("registerResult")) {
                String registerResultStr = CmdResultParser.parseValue(l);
                if (!TextUtils.isEmpty(registerResultStr)) {
                    registerResult = Integer.parseInt(registerResultStr);
                }
                // Stops at the first registerResult line, so a registerStatus line after it is
                // never read. A non-numeric value in either field throws NumberFormatException.
                break;
            }
        }
        // For status 0: result 0 gives ISSUING, 1 gives SUCCESS, 2 gives FAIL and 99 gives
        // NOT_ISSUE. Any other result, such as 3, keeps the default NOT_ISSUE.
        if (registerStatus == 0) {
            switch (registerResult) {
                case 0:
                    issueResult = ConstOnu.ItmsIssueState.ITMS_IS_ISSUING_CONFIG;
                    break;
                case 1:
                    issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_SUCCESS;
                    break;
                case 2:
                    issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_FAIL;
                    break;
                case 99:
                    issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
                    break;
            }
        } else if (registerStatus == 5) {
            if (registerResult == 0) {
                issueResult = ConstOnu.ItmsIssueState.ITMS_ISSUED_SUCCESS;
            }
        } else {
            issueResult = ConstOnu.ItmsIssueState.ITMS_NOT_ISSUE_CONFIG;
        }
        ret.put("key_param_tr069_service_status", issueResult);
        return ret;
    }

}
