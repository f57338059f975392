package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetTr069AcsPasswordCommand implements OnuConfigValues {
	



	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069ACS_PASSWORD.ordinal();
			cmd.name = CommandId.EG_SET_TR069ACS_PASSWORD.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}

	}

	@Override
	public String buildCommand(Object... param) {

		String pwd = (String) CommandUtils.copyFrom(1, param)[0];
		if (TextUtils.isEmpty(pwd)) {
			throw new RuntimeException("pwd prefix");
		}
		return String.format("tcapi set Cwmp_Entry acsPassword %s", pwd);
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
