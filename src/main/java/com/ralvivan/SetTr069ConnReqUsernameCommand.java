package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetTr069ConnReqUsernameCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME
					.ordinal();
			cmd.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME
					.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {

		String requser = (String) CommandUtils.copyFrom(1, param)[0];
		if (TextUtils.isEmpty(requser)) {
			throw new RuntimeException("requser prefix");
		}
		return String.format("tcapi set Cwmp_Entry conReqUserName  %s", requser);
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
