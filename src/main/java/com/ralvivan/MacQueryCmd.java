/*
 * Registers the "prolinecmd macshow" query under E_GET_BASE_MAC and hands its raw output to
 * ResultParser.parseMac. Whatever that call returns is cast to the caller's type V.
 */
package com.ralvivan;

import java.text.ParseException;

class MacQueryCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.E_GET_BASE_MAC.ordinal();
			cmd.name = CommandId.E_GET_BASE_MAC.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "prolinecmd macshow";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return (V)ResultParser.parseMac(result);
	}

}
