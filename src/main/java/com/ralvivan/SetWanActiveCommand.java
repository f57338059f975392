package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class SetWanActiveCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_LANMODE.ordinal();
			cmd.name = CommandId.EG_SET_LANMODE.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {

		Wan wan = (Wan) CommandUtils.copyFrom(1, param)[0];
		if (null == wan) {
			throw new IllegalStateException();
		}
		return String.format("prolinecmd wanactive ifindex %s",
				wan.getIndex());
	}

	@Override
	public <V> V getValue(String result) throws ParseException {

		boolean succ = (Boolean)ResultParser.parse(result);
		return succ ? (V)Wan.ErrorNO.SUCCESS : (V)Wan.ErrorNO.FAIL;
	}

}
