package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetManufacturerOuiCommand2 implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal();
			cmd.name = CommandId.EG_SET_CPE_MANUFACTUREROUI.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {
		String manufacturerOUI = (String) CommandUtils.copyFrom(1, param)[0];
		// the passed value is ignored; the OUI is fixed
		manufacturerOUI = "53454E";
		if (TextUtils.isEmpty(manufacturerOUI)) {
			throw new RuntimeException("manufacturerOUI prefix");
		}
		return String.format("prolinecmd manufacturerOUI set %s",
				manufacturerOUI);
	}

	@Override
	public <V> V getValue(String result) throws ParseException {

		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		String[] msgs = result.split("\r\n");
		for (String msg : msgs) {
			if (!TextUtils.isEmpty(msg) && msg.contains("writeflash: total write")) {
				return (V) ResultParser.success();
			}
		}
		return (V) ResultParser.failure();

	}

}
