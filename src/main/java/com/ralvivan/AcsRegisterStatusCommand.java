/*
 * Registers a shell command that reads the ACS registration status parameter through mdm getpv and
 * returns the text after "=" on the first "Param value=" line, or raises a ParseException if no
 * such line exists.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class AcsRegisterStatusCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_GET_ACS_REGISTER_STATUS.ordinal();
			cmd.name = OnuCommand.EG_GET_ACS_REGISTER_STATUS.toString();
			cmd.retryCount = 196608;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Status";
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {

		if (!TextUtils.isEmpty(cmd)) {

			String[] split = cmd.split("\r\n");

			for (String str : split) {

				if (!TextUtils.isEmpty(str) && str.contains("Param value=")) {

					// Only the first matching line counts: "Param value=2" yields "2", and "Param
					// value=" yields an empty string.
					return (V) OnuCommandUtil.parseParamValue(str);

				}

			}
		}

		throw new ParseException("命令没有返回", 0);
	}

}
