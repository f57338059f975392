package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetManufacturerSnCommand implements OnuConfigValues {
	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal();
			cmd.name = CommandId.EG_SET_CPE_MANUFACTURERSN.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... param) {
		String sn = (String) CommandUtils.copyFrom(1, param)[0];
		if (TextUtils.isEmpty(sn)) {
			throw new RuntimeException("manufacturerOUI prefix");
		}
		return String.format("prolinecmd serialnum set %s", sn);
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
