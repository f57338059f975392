/*
 * Runs "addr show" and logs each reply line. The first line with exactly six colon-separated
 * fields is taken as the base MAC, and the method returns the EPON MAC derived from it by
 * OnuCommandUtil.baseMacToEponMac.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

class BaseMacCommand implements OnuConfigValues {
	private static final String TAG = BaseMacCommand.class.getSimpleName();

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_GET_BASE_MAC.ordinal();
			cmd.name = OnuCommand.EG_GET_BASE_MAC.toString();
			cmd.retryCount = 196608;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		return "addr show";
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {

		if (!TextUtils.isEmpty(cmd)) {

			String[] line = cmd.split("\r\n");

			for (String t : line) {
				LogUtil.debug(TAG, "wan mac:" + t);
				// Only the field count is checked here. A six-field line that is not a valid MAC
				// makes baseMacToEponMac throw a RuntimeException instead of moving on to later
				// lines.
				if (!TextUtils.isEmpty(t) && t.split(":").length == 6) {
					return (V) OnuCommandUtil.baseMacToEponMac(t);
				}

			}
		}

		throw new ParseException("命令没有返回", 0);
	}

}
