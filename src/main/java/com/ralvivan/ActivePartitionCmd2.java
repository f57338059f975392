/*
 * Builds and registers a command that selects the GPON or EPON configuration file on the device,
 * with a 17000 wait time. execute hands the bean to the manager with this object as both its
 * command builder and its reply parser, so the manager later calls buildCommand with a parameter
 * map and parseResponse with the reply text. The reply is judged by CmdResultParser against the
 * word "writeflash".
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 激活指定PON的配置文件
 */
class ActivePartitionCmd2 implements CmdHandler {
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId2.EG_ACTIVE_PARTITION.ordinal());
			cmd.setCmdName(OnuCmdId2.EG_ACTIVE_PARTITION.toString());
			// 197122 is 0x30202, which by the bit names getCmdsByType logs sets the CONFIG, SET,
			// GPON and EPON bits.
			cmd.setCmdAttr(197122);
			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			cmdManager.sendCmd(cmd);
		}
	}

	@Override
	public String buildCommand(Map<String, Object> param) {
		// Callers must put an OnuState.ONUTYPE under "key_param_broadcom_partition"; a missing map
		// or key and any type other than GPON or EPON, such as UNKNOWN, all end in the same
		// RuntimeException.
		if (param == null || !param.containsKey("key_param_broadcom_partition")) {
			throw new RuntimeException("不知道激活哪个PON");
		}
		OnuState.ONUTYPE partition = (OnuState.ONUTYPE) param
				.get("key_param_broadcom_partition");
		String command = null;
		switch (partition) {
		case GPON:
			command = "prolinecmd romfileselect set ctromfile_gpon.cfg";
			break;
		case EPON:
			command = "prolinecmd romfileselect set ctromfile_epon.cfg";
			break;
		default:
			throw new RuntimeException("不知道激活哪个PON");
		}
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String msg)
			throws ParseException {
		return CmdResultParser.parseResult(msg, "writeflash");
	}
}
