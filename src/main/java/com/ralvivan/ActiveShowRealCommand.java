/*
 * Handles "active showreal" and maps the value on its "Real active:" line to GPON or EPON. A reply
 * without such a value raises a ParseException that carries the raw reply.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class ActiveShowRealCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_GET_ACTIVE_SHOW_REAL.ordinal();
			cmd.name = OnuCommand.EG_GET_ACTIVE_SHOW_REAL.toString();
			cmd.retryCount = 196608;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		return "active showreal";
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {

		if (!TextUtils.isEmpty(cmd)) {

			String[] split = cmd.split("\r\n");
			for (String str : split) {

				if (!TextUtils.isEmpty(str) && str.contains("Real active:")) {

					// splitValue keeps only the text between the first and second colon, so "Real
					// active: EPON" gives "EPON".
					String value = OnuCommandUtil.splitValue(str, ":");
					if (!TextUtils.isEmpty(value)) {
						if (value.contains("GPON")) {
							// As in the plain active-show parser, GPON wins when both names
							// appear.
							return (V) OnuConst.PonType.GPON;
						} else if (value.contains("EPON")) {
							return (V) OnuConst.PonType.EPON;
						}
					}

				}
			}

		}

		throw new ParseException("解析异常-->" + cmd, 0);
	}

}
