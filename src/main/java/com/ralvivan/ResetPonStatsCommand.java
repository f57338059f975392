/*
 * Registers the PON-statistics clear command, which sends "ctwan resetstats" without using any
 * arguments. The reply is checked through the SUCCESS marker.
 */
package com.ralvivan;

import java.text.ParseException;

class ResetPonStatsCommand implements OnuConfigValues
{

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_CLR_PON_STAT.ordinal();
			cmd.name = OnuCommand.EG_CLR_PON_STAT.toString();
			cmd.retryCount = 131072;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}

	}

	@Override
	public String buildCommand(Object... arg) {
		return "ctwan resetstats";
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {
		return OnuCommandUtil.parseSuccess(cmd);
	}

}
