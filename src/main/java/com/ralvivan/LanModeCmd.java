/*
 * Registers the "tcapi show Wan" query under EG_GET_LANMODE with this object as the parser.
 * getValue discards the output and always returns null, so callers receive no parsed value from
 * it.
 */
package com.ralvivan;

import java.text.ParseException;

class LanModeCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_LANMODE.ordinal();
			cmd.name = CommandId.EG_GET_LANMODE.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show Wan";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		// the output is not parsed
		return null;
	}

}
