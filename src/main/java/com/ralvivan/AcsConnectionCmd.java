/*
 * Registers a prompt command that runs "prolinecmd tr069waninfo display" on the device and turns
 * its text output into a RegisterProcess. setManager points the command's parser back at this
 * object, so the command's output reaches getValue, which delegates to parseRegisterProgress. The
 * parser scans CRLF-separated lines for a ConnectionError entry and maps its value onto a
 * REGISTER_STATE. It then wraps that state in an anonymous RegisterProcess whose
 * getRegisterProcess groups states into coarse REGISTER_PROCESS stages.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

class AcsConnectionCmd implements OnuConfigValues{
	
	@Override
	public void setManager(CommandManager mCmdManager) {
		// A null manager leaves nothing registered; the command object is only built when there is
		// a manager to hold it.
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal();
			cmd.name = CommandId.EG_GET_TR069ACS_REGISTER_CONN.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.timeout = 17000;
			// Setting parser to this is what routes the command's output back into getValue.
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "prolinecmd tr069waninfo display";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return parseRegisterProgress(result);
	}
	
	/**
	 * State starts at REGISTER_POK, so output that is null, empty or has no ConnectionError line
	 * yields the START stage. Each matching line overwrites state, so the last ConnectionError
	 * line wins.
	 */
	public static <V> V parseRegisterProgress(String cmd) throws ParseException {
		RegisterProcess rProcess;
		Log.e("SystemOper","parseOnuRegisterProgress_OLTReg: ");
		REGISTER_STATE state = REGISTER_STATE.REGISTER_POK;
		if(!TextUtils.isEmpty(cmd)){
			String[] line = cmd.split("\r\n");
			for (String temp : line) {
				temp = temp.trim();
				LogUtil.info("acs","检测到注册状态-->"+temp);
				if(!TextUtils.isEmpty(temp) && temp.contains("ConnectionError")){
					String connstatus = ResultParser.getValueAfter(temp, "=");
					// "Not Connected" also contains "Connected", so the first test excludes it
					// explicitly; e.g. the value "Not Connected" skips this branch and lands on
					// CHANNEL_FAIL below. "Connecting" and "Not Connected" both give CHANNEL_FAIL,
					// and any other value leaves state unchanged.
					if(connstatus.contains("Connected") && !connstatus.contains("Not Connected")){state = REGISTER_STATE.REGISTER_CHANNEL_OK;}//注册成功
					else if(connstatus.contains("Connecting")){state = REGISTER_STATE.REGISTER_CHANNEL_FAIL;}//正在连接
					else if(connstatus.contains("Not Connected")){state = REGISTER_STATE.REGISTER_CHANNEL_FAIL;}//没有连接
				}
			}
		}
		Log.e("SystemOper","parseOnuRegisterProgress_OLTReg: "+state.toString());
		rProcess = new RegisterProcess(state){
			@Override
			public REGISTER_PROCESS getRegisterProcess() {
				REGISTER_PROCESS process;
				// With the states this parser can produce (POK, CHANNEL_OK, CHANNEL_FAIL), the
				// stage is START or DOWN_MANAGER_CHANNEL; a state outside every case gives null.
				switch (registerState) {
				case REGISTER_POK:
					process = REGISTER_PROCESS.START;
					break;
				case REGISTER_OLT:
				case REGISTER_OLT_FAIL:
				case REGISTER_OLT_TIMEOUT:
				case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
				case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
				case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
				case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
				case REGISTER_OLT_OK:
					process = REGISTER_PROCESS.REGISTER_OLT;
					break;
				case REGISTER_CHANNEL_OK:
				case REGISTER_CHANNEL_FAIL:
					process = REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
					break;
				case REGISTER_OLT_OK_CONNECT_ITMS:
				case REGISTER_NOACCOUNT_LIMITED:
				case REGISTER_NOACCOUNT_NOLIMITED:
				case REGISTER_NOMATCH_LIMITED:
				case REGISTER_NOMATCH_NOLIMITED:
				case REGISTER_NOUSER_LIMITED:
				case REGISTER_NOUSER_NOLIMITED:
				case REGISTER_REGISTED:
				case REGISTER_TIMEOUT:
					process = REGISTER_PROCESS.REGISTER_ACS;
					break;
				case REGISTER_DOWN_INIT:
				case REGISTER_DOWN_BUSINESS_NO:
				case REGISTER_DOWN_BUSINESS_FAIL:
				case REGISTER_DOWN_BUSINESS_TIMEOUT:
				case REGISTER_POK_TIMEOUT:
				case REGISTER_OK_DOWN_BUSINESS:
					process = REGISTER_PROCESS.DOWN_BUSINESS;
					break;
				case REGISTER_OK:
					process = REGISTER_PROCESS.SUCCESS;
					break;
				default:
					process = null;
					break;
				}
				return process;
			}
		};
		// Unchecked cast: the caller chooses V, and a target type that RegisterProcess does not
		// fit fails with ClassCastException at the call site.
		return (V) rProcess;
	}
	
}
