/*
 * Registers a shell command that reads the TR-069 ACS username parameter and pulls its value out
 * of the reply. setManager adds a ShellCommand to the manager with this object as its parser.
 * buildCommand supplies the text that is sent, and getValue turns the reply into the result.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class AcsUsernameCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_TR069ACS_USERNAME.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_TR069ACS_USERNAME.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
		Map<String, Integer> result = new HashMap<String, Integer>();
		String e;
		if (!TextUtils.isEmpty(cmdstr)) {
			String[] line = cmdstr.split("\r\n");
			for (String l : line) {
				if (!TextUtils.isEmpty(l) && l.contains("Param value")) {
                    return (V) OnuCommandUtil.splitValue(l, "=");
				}
			}
		}

		e = "命令没有返回";
		throw new ParseException(e, 0);
	}

}
