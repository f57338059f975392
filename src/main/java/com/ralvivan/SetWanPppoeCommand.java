package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class SetWanPppoeCommand implements OnuConfigValues {


	@Override
	public void setManager(CommandManager manager) {
		if (null != manager) {
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_SET_TR069_WANIPTYPE_PPPOE.ordinal();
			cmd.name = CommandId.EG_SET_TR069_WANIPTYPE_PPPOE.toString();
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
		String ifindex = wan.getIndex();
		wan.getNetModel();
		Wan.PPPoE pppoe = wan.getPppoe();
		String username = pppoe.getUser();
		String pwd = pppoe.getPassword();

		// 修改接入方式命令
		return String
				.format("prolinecmd waniptypechange ifindex %s waniptype  pppoe username %s password %s",
						ifindex,  shellQuote(username), shellQuote(pwd));

	}

	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		boolean succ = (Boolean) ResultParser.parse(result);
		return succ ? (V) Wan.ErrorNO.SUCCESS : (V) Wan.ErrorNO.FAIL;
	}

}
