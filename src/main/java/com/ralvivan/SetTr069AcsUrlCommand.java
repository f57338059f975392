package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetTr069AcsUrlCommand implements OnuConfigValues {
	
	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069ACS_URL.ordinal();
			cmd.name = CommandId.EG_SET_TR069ACS_URL.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}

	}

	@Override
	public String buildCommand(Object... params) {

		String url = (String) CommandUtils.copyFrom(1, params)[0];
		if (TextUtils.isEmpty(url)) {
			throw new RuntimeException("url prefix");
		}
		return String.format("tcapi set Cwmp_Entry acsUrl %s", url);	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);

	}



}
