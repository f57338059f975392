/*
 * Builds the shell command that changes the PPPoE user name and password of one WAN, and registers
 * it as a prompt command. The reply's success flag becomes Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;

import java.text.ParseException;

class WanPppoeModify implements OnuConfigValues {
	@Override
	public String buildCommand(Object... args) {
		final Wan wan = (Wan) CommandUtils.requireParams(1, args)[0];
		if (wan == null) {
			throw new IllegalStateException();
		}

		final String ifindex = wan.getIndex();
		final String username = wan.getPppoe().getUser();
		final String pwd = wan.getPppoe().getPassword();

		// The index is inserted unquoted, while the user name and password are each wrapped by
		// shellQuote.
		return String.format("prolinecmd wanchange ifindex %s username %s password %s", ifindex, shellQuote(username), shellQuote(pwd));
	}

	/**
	 * Wraps a value in single quotes and rewrites each inner quote as '\'' so the value reaches
	 * the command as one word; "a'b" becomes 'a'\''b', and a null value becomes the quoted text
	 * 'null'.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_MODI_WAN_PPPOE.ordinal();
		c.name = CommandId.EG_MODI_WAN_PPPOE.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);

	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		// Unboxing the result assumes ResultParser.checkResult returns a non-null Boolean for this
		// reply.
		final boolean b = (Boolean) ResultParser.checkResult(value);
		return (V) (b ? ErrorNO.SUCCESS : ErrorNO.FAIL);
	}
}
