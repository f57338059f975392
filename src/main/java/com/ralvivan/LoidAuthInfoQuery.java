/*
 * Registers a command that shows the LOID authentication entry and turns its line-oriented
 * "key=value" reply into a LoidAuthInfo holding the LOID and password. The command text depends on
 * the PON type read from the OnuStatus singleton when buildCommand runs.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

class LoidAuthInfoQuery implements OnuConfigValues {

	LoidAuthInfoQuery() {
	}

	@Override
	public void setManager(CommandManager cm) {
		if(cm==null){
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal();
		c.name = CommandId.EG_GET_XPON_LOID_AUTH_INFO.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);

	}

	@Override
	public String buildCommand(Object... args) {
		String pon = "GPON";
		// Any PON type other than EPON falls back to the GPON entry, so for EPON the command is
		// "tcapi show EPON_LOIDAuth".
		if (OnuStatus.getInstance().getPonType() == OnuConst.PonType.EPON)
			pon = "EPON";
		return String.format("tcapi show %s_LOIDAuth", pon);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		LoidAuthInfo mLoidAuthInfo = new LoidAuthInfo();
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}
		// The reply is split on CRLF only, so lines ending in a bare LF stay joined and match as
		// one line.
		final String[] divideCommands = value.split("\r\n");
		if (divideCommands.length > 0) {
			for (String strCmd : divideCommands) {
				// A later matching line overwrites an earlier one, so with both "LOID=" and
				// "LOID0=" present the last one read wins; the password is tested only when the
				// LOID test fails.
				if (strCmd.contains("LOID=")||strCmd.contains("LOID0=")) {
					mLoidAuthInfo.setLoid(ResultParser.valueAfter(strCmd, "="));
				}
				else {
					if (strCmd.contains("Password=")
							||strCmd.contains("Password0=")) {
						mLoidAuthInfo
								.setPassword(ResultParser.valueAfter(strCmd, "="));
					}
				}
			}
		}
		return (V) mLoidAuthInfo;
	}
}
