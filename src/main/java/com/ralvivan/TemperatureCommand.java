/*
 * Registers a shell command that reads the laser temperature and extracts the number from the
 * reply, with a 17 * 1000 timeout.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class TemperatureCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_TEMPERATURE.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_TEMPERATURE.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.timeout = 17 * 1000;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "laser temperature --read";
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
		String e;

		if (!TextUtils.isEmpty(cmdstr)) {
			String[] line = cmdstr.split("\r\n");
			for (String l : line) {
				// Picks the first line that contains a lowercase "c" anywhere in it and returns
				// whatever OnuCommandUtil.extractNumber finds there. Empty output, or output with
				// no such line, throws a ParseException.
				if (!TextUtils.isEmpty(l) && l.contains("c")) {
					return (V) OnuCommandUtil.extractNumber(l);
				}
			}
		}

		e = "命令没有返回";
		throw new ParseException(e, 0);
	}

}
