/*
 * Builds and parses the shell command that reads the ACS device-account entry, and turns its
 * output into an AcsRegStatus.RegisterProcess. setManager registers one PromptCommand whose parser
 * is this object, buildCommand always returns the fixed tcapi line, and getValue hands the device
 * output to parseRegisterProgress. The parser reads the registerStatus and registerResult numbers,
 * chooses a REGISTER_STATE from the pair, and wraps it in an anonymous RegisterProcess that groups
 * states into coarser process stages.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

class AcsRegisterProgressCommand implements OnuConfigValues {
	@Override
	public void setManager(CommandManager pManager) {

		if (pManager != null) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal();
			cmd.name = CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.toString();
			// 3 << 16 evaluates to 196608; the timeout below is 17 * 1000 = 17000, and the other
			// commands here use the same two values.
			cmd.retryCount = 3 << 16;
			cmd.timeout = 17 * 1000;
			cmd.parser = this;
			pManager.addCommand(cmd);
		}

	}

	@Override
	public String buildCommand(Object... pO) {

		return "tcapi show deviceAccount_Entry";

	}

	@Override
	public <V> V getValue(String pStr) throws ParseException {
		return parseRegisterProgress(pStr);
	}

	/**
	 * Maps the registerStatus and registerResult lines of the command output
	 * to a register process; parsing stops at the registerResult line.
	 *
	 * @param cmd command output
	 * @param <V> AcsRegStatus.RegisterProcess
	 *
	 * @return AcsRegStatus.RegisterProcess
	 *
	 * @throws ParseException e
	 */
	public static <V> V parseRegisterProgress(String cmd) throws ParseException {
		Log.e("SystemOper", "parseOnuRegisterProgress_COMPLETE: ");
		// This is the result when the output is null or empty, so no output reads as the START
		// stage.
		AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
		if (!TextUtils.isEmpty(cmd)) {
			Log.e("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + cmd);
			String[] line = cmd.split("\r\n");
			// 99 is the value kept when a line is missing or its value is empty; with status 0, a
			// result of 99 selects REGISTER_DOWN_BUSINESS_NO.
			int registerStatus = 99;
			int registerResult = 99;
			for (String temp : line) {
				temp = temp.trim();
				if (TextUtils.isEmpty(temp)) {
					continue;
				}
				LogUtil.info("acs", "检测到注册状态-->" + temp);
				if (temp.contains("registerStatus")) {
					String registerStatusStr = ResultParser.extractValue(temp);
					if (!TextUtils.isEmpty(registerStatusStr)) {
						// A non-numeric value makes Integer.parseInt throw NumberFormatException,
						// which is not a ParseException and propagates to the caller.
						registerStatus = Integer.parseInt(registerStatusStr);
					}
				} else if (temp.contains("registerResult")) {
					String registerResultStr = ResultParser.extractValue(temp);
					if (!TextUtils.isEmpty(registerResultStr)) {
						registerResult = Integer.parseInt(registerResultStr);
					}
					// Scanning stops here, so a registerStatus line after registerResult is never
					// read; status then stays 99 and the state becomes
					// REGISTER_DOWN_BUSINESS_FAIL.
					break;
				}
			}

			if (registerStatus == 0) {
				// Example: status 0 with result 1 gives REGISTER_OK and the SUCCESS stage; a
				// result such as 3 hits default and keeps REGISTER_POK, which is START.
				switch (registerResult) {
				case 0:
					state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;
					break;
				case 1:
					state = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
					break;
				case 2:
					state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
					break;
				case 99:
					state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
					break;
				default:
					break;
				}
			} else if (registerStatus == 5) {
				// Any other result with status 5 keeps REGISTER_POK.
				if (registerResult == 0) {
					 state = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;
				}
			} else if (registerStatus == 4) {
				state = AcsRegStatus.REGISTER_STATE.REGISTER_TIMEOUT;
			} else {
				// Every other status, including the 99 left when no registerStatus line was read,
				// counts as a failure.
				state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
			}
		}

		Log.e("SystemOper", "parseOnuRegisterProgress_COMPLETE: " + state.toString());
		AcsRegStatus.RegisterProcess rProcess = new AcsRegStatus.RegisterProcess(state) {
			@Override
			public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
				AcsRegStatus.REGISTER_PROCESS process;
				// registerState is the field inherited from RegisterProcess; enum constants not
				// named below map to null, though this parser only produces states that are named.
				switch (registerState) {
				case REGISTER_POK:
					process = AcsRegStatus.REGISTER_PROCESS.START;
					break;
				case REGISTER_OLT:
				case REGISTER_OLT_FAIL:
				case REGISTER_OLT_TIMEOUT:
				case REGISTER_OLT_OK:
					process = AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
					break;
				case REGISTER_CHANNEL_OK:
				case REGISTER_CHANNEL_FAIL:
					process = AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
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
					process = AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
					break;
				case REGISTER_OK:
					process = AcsRegStatus.REGISTER_PROCESS.SUCCESS;
					break;
				case REGISTER_DOWN_BUSINESS_NO:
				case REGISTER_DOWN_INIT:
				case REGISTER_DOWN_BUSINESS_FAIL:
				case REGISTER_DOWN_BUSINESS_TIMEOUT:
				case REGISTER_POK_TIMEOUT:
				case REGISTER_OK_DOWN_BUSINESS:
					process = AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
					break;
				default:
					process = null;
					break;
				}
				return process;
			}
		};
		// The cast is unchecked, so a caller assigning the result to any type other than a
		// RegisterProcess fails with ClassCastException at that assignment.
		return (V) rProcess;
	}
}
