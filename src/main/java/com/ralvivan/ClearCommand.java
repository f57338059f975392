/*
 * Registers a prompt command that sends the fixed clear line to the device and leaves parsing of
 * its output to ResultParser.parseDefault.
 */
package com.ralvivan;

import java.text.ParseException;

class ClearCommand implements OnuConfigValues {
	@Override
	public void setManager(CommandManager pManager) {

		if (pManager != null) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_CLEAR.ordinal();
			cmd.name = CommandId.EG_CLEAR.toString();
			cmd.retryCount = 3 << 16;
			cmd.timeout = 17 * 1000;
			cmd.parser = this;
			pManager.addCommand(cmd);
		}

	}

	@Override
	public String buildCommand(Object... pO) {

		return "prolinecmd clear 1";

	}

	@Override
	public <V> V getValue(String pStr) throws ParseException {

		// The output is handed on unchanged, so the result type and error handling are the ones
		// parseDefault gives.
		return ResultParser.parseDefault(pStr);

	}

}
