/*
 * Registers a command that switches the active partition, building "active epon" or "active gpon"
 * from the PonType passed in. The reply is checked for the SUCCESS marker through
 * OnuCommandUtil.parseSuccess.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class ActivePartitionCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_ACTIVE_PARTITION.ordinal();
			cmd.name = OnuCommand.EG_ACTIVE_PARTITION.toString();
			cmd.retryCount = 196608;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		OnuConst.PonType pon = (OnuConst.PonType) CommandParserBase.checkParams(1, args)[0];
		String branczilleCmd = "";
		// Any PonType other than EPON or GPON throws, and a null argument fails at the switch with
		// a NullPointerException.
		switch (pon) {
		case EPON:
			branczilleCmd = "active epon";
			break;
		case GPON:
			branczilleCmd = "active gpon";
			break;
		default:
			throw new RuntimeException("没有分区信息");
		}
		return branczilleCmd;
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {
		return OnuCommandUtil.parseSuccess(cmd);
	}

}
