package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetVoipPortEnableCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal();
			cmd.name = CommandId.EG_SET_VOIPBASIC_PORTENABLE.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... params) {

		VoIP vip = (VoIP) CommandUtils.copyFrom(1, params)[0];
		if (null == vip) {
			throw new IllegalStateException();
		}
		boolean enable = vip.isVoIPBasicPortEnable();
		return enable ? "tcapi set VoIPBasic_Entry0 Enable Yes"
				: "tcapi set VoIPBasic_Entry0 Enable No";

	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}
	
}
