/*
 * Reads the PON LOID authentication table and turns it into a RegisterProcess describing OLT
 * registration. buildCommand picks the table from the PON type held by the shared OnuStatus
 * singleton, so that type should be set before the command is built. The parser consults that type
 * again to choose between failure states. setManager registers a prompt command parsed by this
 * object, and getValue delegates to parseRegisterProgress, which reads AuthStatus and ErrorCode
 * lines and wraps the resulting REGISTER_STATE in a RegisterProcess.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

class OltRegisterProgressCmd implements OnuConfigValues{
	
	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal();
			cmd.name = CommandId.EG_GET_TR069ACS_REGISTER_OLT.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		// Any PON type other than EPON, including an unset one, falls back to GPON, giving "tcapi
		// show GPON_LOIDAuth".
		String polType = "GPON";
		if(OnuStatus.getInstance().getPonType() == PonType.EPON){
			polType =  "EPON";
		}
		String command = String.format("tcapi show %s_LOIDAuth", polType);
		return command;
	}



	@Override
	public <V> V getValue(String result) throws ParseException {
		return parseRegisterProgress(result);
	}
	
	public static <V> V parseRegisterProgress(String cmd) throws ParseException {
		RegisterProcess rProcess;
		Log.e("SystemOper","parseOnuRegisterProgress_OLTReg: ");
		REGISTER_STATE state = REGISTER_STATE.REGISTER_POK;
		if(!TextUtils.isEmpty(cmd)){
			// authstate is kept across lines, so a later ErrorCode line can refine the state set
			// by the preceding AuthStatus value.
			String authstate = "";
			String[] line = cmd.split("\r\n");
			for (String temp : line) {
				temp = temp.trim();
				LogUtil.info("acs","检测到注册状态-->"+temp);
				if(!TextUtils.isEmpty(temp) && temp.contains("AuthStatus")){
					authstate = ResultParser.getValueAfter(temp, "=");
					// Values are tested with contains in the order 0 to 4, so a value holding
					// several digits takes the first listed match; e.g. "10" hits the 0 branch
					// before the 1 branch and gives REGISTER_OLT. A value with none of these
					// digits leaves state unchanged.
					if(authstate.contains("0")){state = REGISTER_STATE.REGISTER_OLT;}//register init
					else if(authstate.contains("1")){
						state = REGISTER_STATE.REGISTER_OLT_OK;
					}
					else if(authstate.contains("2")){
						// Status 2 means a generic failure on EPON but a missing LOID on any other
						// PON type.
						if(OnuStatus.getInstance().getPonType() == PonType.EPON){
							state = REGISTER_STATE.REGISTER_OLT_FAIL;
						}else{state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;}
					}
					else if(authstate.contains("3")){
						state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;}
					else if(authstate.contains("4")){
						state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;}
				}else if(!TextUtils.isEmpty(temp) && temp.contains("ErrorCode")){
					String errstate;
					errstate = ResultParser.getValueAfter(temp, "=");
					// ErrorCode only counts after an AuthStatus value containing 2, and only when
					// AuthStatus comes earlier in the output. For example, AuthStatus=2 followed
					// by ErrorCode=2 moves the state to PASSWORD_ERROR from REGISTER_OLT_FAIL
					// (EPON) or from LOID_NOT_EXIST (GPON).
					if(authstate.contains("2")){
						if(errstate.contains("1")){state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;}
						else if(errstate.contains("2")){state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;}
						else if(errstate.contains("3")){state = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;}
					}
				}

			}
		}
		Log.e("SystemOper","parseOnuRegisterProgress_OLTReg: "+state.toString());
		rProcess = new RegisterProcess(state){
			@Override
			public REGISTER_PROCESS getRegisterProcess() {
				REGISTER_PROCESS process;
				// From this parser's states, the stage is START for POK (empty output or no
				// recognised AuthStatus) or REGISTER_OLT for any OLT state; a state outside every
				// case returns null.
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
		// Unchecked cast to the caller's chosen V; a target type that RegisterProcess does not fit
		// fails at the call site.
		return (V) rProcess;
	}
	
}
