package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetTr069AcsUsernameCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069ACS_USERNAME.ordinal();
			cmd.name = CommandId.EG_SET_TR069ACS_USERNAME.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {

		String user = (String) CommandUtils.copyFrom(1, param)[0];
		if (TextUtils.isEmpty(user)) {
			throw new RuntimeException("user prefix");
		}
		return String.format("tcapi set Cwmp_Entry acsUserName %s", user);
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
