/*
 * Registers a command that reads the same LOID authentication entry as LoidAuthInfoQuery but
 * parses it into an authentication status. getValue reads lines in order: an AuthStatus line sets
 * a first status, and a later ErrorCode line can refine it when the status held a 2. Both
 * buildCommand and the status-2 mapping read the PON type from the OnuStatus singleton.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

class LoidAuthStatusQuery implements OnuConfigValues {

	/**
	 * Used only as the log tag for the command text in buildCommand.
	 */
	private final String tag = this.getClass().getName().toString();

	LoidAuthStatusQuery() {
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
		c.name = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
	}

	@Override
	public String buildCommand(Object... args) {
		String pon = "GPON";
		if (OnuStatus.getInstance().getPonType() == OnuConst.PonType.EPON)
			pon = "EPON";
		LogUtil.debug(tag, String.format("tcapi show %s_LOIDAuth", pon));
		return String.format("tcapi show %s_LOIDAuth", pon);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}
		final String[] divideCommands = value.split("\r\n");
		// Carries the last AuthStatus value forward to later lines; an ErrorCode line read before
		// any AuthStatus line sees "" and is ignored.
		String authstate = "";
		if (divideCommands.length > 0) {
			for (String strCmd : divideCommands) {
				if (strCmd.contains("AuthStatus")) {
					authstate = ResultParser.valueAfter(strCmd, "=");
					// The digit tests are substring checks run in the order 0, 1, 2, 3, 4, and the
					// first match wins; a value matching none of them leaves the status unset.
					if (authstate.contains("0")) {
						loidAuthStatus
								.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
					} else if (authstate.contains("1")) {
						loidAuthStatus
								.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
					} else if (authstate.contains("2")) {
						// Status 2 becomes FAIL on EPON and FAIL_AUTH_LOID_NOT_EXIST otherwise; on
						// GPON a following ErrorCode line can replace that.
						if (OnuStatus.getInstance().getPonType() == OnuConst.PonType.EPON)// EPON下状态2直接视为失败
							loidAuthStatus
									.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
						else {
							loidAuthStatus
									.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
						}
					} else if (authstate.contains("3")) {
						loidAuthStatus
								.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
					} else if (authstate.contains("4")) {
						loidAuthStatus
								.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
					}
				} else if (strCmd.contains("ErrorCode")) {
					String errstate = ResultParser.valueAfter(strCmd, "=");
					// Error codes apply only while the stored status contains 2. For example,
					// AuthStatus=2 then ErrorCode=2 gives FAIL_AUTH_PASSWORD_ERROR, and this holds
					// even on EPON, where the status line alone gave FAIL.
					if (authstate.contains("2")) {
						if (errstate.contains("1"))
							loidAuthStatus
									.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
						else if (errstate.contains("2")) {
							loidAuthStatus
									.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
						} else if (errstate.contains("3")) {
							loidAuthStatus
									.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
						}
					}
				}
			}
		}
		return (V) loidAuthStatus;
	}
}
