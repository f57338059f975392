/*
 * Registers a shell command that reboots the device, with a 17 * 1000 timeout and this object as
 * parser.
 */
package com.ralvivan;

import java.text.ParseException;

class RebootCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_REBOOT.ordinal();
			tmpCmd.name = OnuCommand.EG_REBOOT.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.timeout = 17 * 1000;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "reboot";
	}

	/**
	 * The reply is ignored, and this never throws.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
		//没有返回的写null
		return (V) Boolean.TRUE; // 重启命令已发出 (null 在 rebootDevice 中拆箱会抛异常)
	}

}
