/*
 * Registers a prompt command that sends "reboot" and treats any reply, even none, as the command
 * having been sent.
 */
package com.ralvivan;

import java.text.ParseException;

class RebootCommand2 implements OnuConfigValues {
	@Override
	public String buildCommand(Object... args) {
		return "reboot";
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_REBOOT.ordinal();
		c.name = CommandId.EG_REBOOT.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
		
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return (V) Boolean.TRUE; // 重启命令已发出 (null 在 rebootDevice 中拆箱会抛异常)
	}
}
