/*
 * Runs "tcapi show deviceAccount_Entry" and derives, from the registerStatus and registerResult
 * codes, whether the ITMS config has been issued. The result is an ItmsStatus with only the issue
 * result set. It follows the same setManager, buildCommand and getValue pattern as the other query
 * commands, with this object as the parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class DeviceAccountCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
			cmd.name = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show deviceAccount_Entry";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		ItmsStatus itmsStatus;
		ItmsStatus.IssueResult issuseResult =ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
		if(TextUtils.isEmpty(result)){
			throw new ParseException("命令没有返回", 0);
		}
		String[] line = result.split("\r\n");
		// 99 marks a code that was not found; when registerStatus is 0, a result of 99 is matched
		// explicitly as NOT_ISSUE_CONFIG.
		int registerStatus = 99;
		int registerResult = 99;
		for (String l : line) {
			if (!TextUtils.isEmpty(l)) {
				if(l.contains("registerStatus")){
					String registerStatusStr = ResultParser.getNumericValue(l);
					if(!TextUtils.isEmpty(registerStatusStr)){
						registerStatus = Integer.parseInt(registerStatusStr);
					}
				}else if(l.contains("registerResult")){
					String registerResultStr = ResultParser.getNumericValue(l);
					if(!TextUtils.isEmpty(registerResultStr)){
						registerResult = Integer.parseInt(registerResultStr);
					}
					// Scanning stops at the first registerResult line, so a registerStatus line
					// that appears after it is never read and the status stays 99.
					break;	
				}
			}
		}
		// Status 0 picks by result (e.g. result 1 gives ISSUED_SUCCESS, while an unlisted result
		// such as 3 keeps NOT_ISSUE_CONFIG). Status 5 counts as success only with result 0. Any
		// other status, including the missing-value 99, gives ISSUED_FAIL.
		if (registerStatus == 0){
			switch (registerResult) {
			case 0:
				issuseResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
				break;
			case 1:
				issuseResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
				break;
			case 2:
				issuseResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
				break;
			case 99:
				issuseResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
				break;
			}
		}else if(registerStatus == 5){
			if(registerResult == 0){
				issuseResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
			}
		}else{
			issuseResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
		}
		itmsStatus = new ItmsStatus(null, issuseResult, null);
		return (V) itmsStatus;
	}

}
