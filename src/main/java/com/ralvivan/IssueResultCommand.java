/*
 * Registers a shell command that reads the user-info result code and converts it to an
 * ItmsStatus.IssueResult. setManager adds a ShellCommand with this object as parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class IssueResultCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_TR069_STATUS_ISSUERESULT.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_TR069_STATUS_ISSUERESULT.toString();
            tmpCmd.retryCount = 196608;
            tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
	}
	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
        ItmsStatus.IssueResult iResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;

		String e;
		if (TextUtils.isEmpty(cmdstr)) {
			e = "命令没有返回";
			throw new ParseException(e, 0);
		}
		String[] line = cmdstr.split("\r\n");



		// There is no break, so every line CommandUtils.isNumber accepts is examined and the last
		// recognised code wins: lines "0" then "1" give ITMS_ISSUED_SUCCESS. Codes other than 0,
		// 1, 2 and 99 leave the value unchanged. With no recognised code the result is
		// ITMS_NOT_ISSUE_CONFIG.
		for (String t : line) {
			t=t.trim();
			if (CommandUtils.isNumber(t)) {
				int res = Integer.parseInt(t);
				switch (res){
					case 0:
						iResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
					break;
					case 1:
						iResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
					break;
					case 2:
						iResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
					break;
					case 99:
					iResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
					break;
				}
			}
		}

		return (V) iResult;
		}

}
