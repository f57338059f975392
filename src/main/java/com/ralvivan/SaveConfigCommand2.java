package com.ralvivan;

import java.text.ParseException;

class SaveConfigCommand2 implements OnuConfigValues {
	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_ITMSCONFIG_SAVE.ordinal();
			cmd.name = CommandId.EG_SET_ITMSCONFIG_SAVE.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... params) {
		return "tcapi save";
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}
}
