package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class SetVoipSipProtocolCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal();
			cmd.name = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.toString();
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
		VoIPCommon.SIPProtocol protocol = vip.getVoIPSIPProtocol();
		String strprotocol = VoIPCommon.SIPProtocol.SIP.toString();
		switch (protocol) {
		case SIP:
			strprotocol = VoIPCommon.SIPProtocol.SIP.toString();
			break;
		case IMSSIP:
			strprotocol = VoIPCommon.SIPProtocol.IMSSIP.toString();
			break;
		default:
			strprotocol = "H.248";
			break;
		}
		return String.format("tcapi set VoIPBasic_Common SIPProtocol %s",
				strprotocol);

	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		return ResultParser.parse(result);
	}

}
