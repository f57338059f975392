package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetVoipSipAuthNameCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal();
			cmd.name = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {

		VoIP vip = (VoIP) CommandUtils.copyFrom(1, param)[0];
		if (null == vip) {
			throw new IllegalStateException();
		}
		String authname = vip.getVoIPBasicSIPAuthenticationName();
		return String.format(
				"tcapi set VoIPBasic_Entry0 SIPAuthenticationName %s",
				shellQuote(authname));

	}

	private static String shellQuote(String s) {
		if (null == s) {
			return s;
		}
		return "'" + s.replace("'", "'\\''") + "'";
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
