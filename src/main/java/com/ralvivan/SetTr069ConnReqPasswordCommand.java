package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetTr069ConnReqPasswordCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD
					.ordinal();
			cmd.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD
					.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {

		String reqpwd = (String) CommandUtils.copyFrom(1, param)[0];
		if (TextUtils.isEmpty(reqpwd)) {
			throw new RuntimeException("reqpwd prefix");
		}
		return String.format("tcapi set Cwmp_Entry conReqPassword %s", reqpwd);
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
