/*
 * Queries the Cwmp_Entry table with "tcapi show Cwmp_Entry" and reduces its output to an
 * ItmsStatus carrying an inform state and a connection-request state. setManager registers a
 * prompt command whose parser is this object, so the command's output reaches getValue. getValue
 * walks CRLF-separated lines, reads a numeric code from AcsConnStatus and Inform_Status lines, and
 * maps each code through a switch. The issue-result slot of the ItmsStatus is left null.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class CwmpEntryCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_ENTRY_CWMP.ordinal();
			cmd.name = CommandId.EG_GET_ENTRY_CWMP.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show Cwmp_Entry";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		ItmsStatus itmsStatus;
		ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
		ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
		// Null or empty output is an error here, unlike the register-progress parsers, which fall
		// back to a default state.
		if(TextUtils.isEmpty(result)){
			throw new ParseException("命令没有返回", 0);
		}
		String[] line = result.split("\r\n");
		for (String t : line) {
			t = t.trim();
			if (!TextUtils.isEmpty(t)) {
				if(t.contains("AcsConnStatus")){
					// 999 is the fallback when no digits are extracted, so it falls into the
					// default branch and gives NO_REMOTE_REQ.
					int acsConnStatusFlag = 999;
					String acsConnStatusStr = ResultParser.getNumericValue(t);
					if(!TextUtils.isEmpty(acsConnStatusStr)){
						// parseInt throws NumberFormatException if the extracted text is not a
						// valid int; that exception is unchecked and is not converted to
						// ParseException.
						acsConnStatusFlag = Integer.parseInt(acsConnStatusStr);
					}
					switch (acsConnStatusFlag) {
					case 1:
						connReqState = ItmsStatus.ConnReqState.SESSION_INT;
						break;
					case 2:
						connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
						break;
					default:
						connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
						break;
					}
					// A state name written on the same line overrides whatever the number gave;
					// e.g. a line containing CONN_REQ_FAIL ends as CONN_REQ_FAIL whatever its
					// numeric code was.
					if (t.contains("CONN_REQ_SUCCESS")) {
						connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
					}else if (t.contains("CONN_REQ_FAIL")) {
						connReqState = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
					}else if (t.contains("SESSION_INT")){
						connReqState = ItmsStatus.ConnReqState.SESSION_INT;
					}
				}
				else if(t.contains("Inform_Status")){
					int informStateFlag = 999;
					String informStateStr = ResultParser.getNumericValue(t);
					if(!TextUtils.isEmpty(informStateStr)){
						informStateFlag = Integer.parseInt(informStateStr);
					}
					// Codes 0 to 8 map one-to-one onto InformState values, and any other code,
					// including the 999 fallback, gives UNKNOWN_ERROR. Without an Inform_Status
					// line, the initial NO_REPORT_ACS_RESOLVE_FAIL is kept.
					switch (informStateFlag) {
					case 0:
						informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;break;
					case 1:
						informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;break;
					case 2:
						informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;break;
					case 3:
						informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;break;
					case 4:
						informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;break;
					case 5:
						informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;break;
					case 6:
						informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;break;
					case 7:
						informState = ItmsStatus.InformState.SESSION_INTERRUPT;break;
					case 8:
						informState = ItmsStatus.InformState.REPORTED_SUCCESS;break;
					default:
						informState = ItmsStatus.InformState.UNKNOWN_ERROR;break;
					}
				}
			}
		}
		// Only the inform and connection-request slots are filled; the issue result is produced
		// separately by DeviceAccountCmd in its own ItmsStatus.
		itmsStatus = new ItmsStatus(informState, null, connReqState);
		return (V) itmsStatus;
	}

}
