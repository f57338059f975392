/*
 * Sends a three-line shell script that mirrors both received and transmitted traffic of port wan0
 * to port lan1. execute wraps this handler in a BeanOnuCmd and sends it, and buildCommand ignores
 * its parameters.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetOpticalMappingToLanCommand2 implements CmdHandler {
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_OPTICAL_MAPPING_TO_LAN.toString());
		cmd.setCmdAttr(197122);
        cmd.setWaitTime(17000);
		cmd.setCmdComb(this);
		cmd.setCmdParser(this);
		try {
			cmdManager.sendCmd(cmd);
		} catch (Exception e) {
			throw new Exception(e.toString() + ":" + cmd.getCmdName());
		}		
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
		StringBuilder sbLoidCmd = new StringBuilder();
		// The bs mirror line sits between sh and exit, and each line ends in CR LF, so the text
		// goes out as three separate lines.
		sbLoidCmd.append("sh").append("\r\n");
		sbLoidCmd.append("bs /b/c port/index=wan0 mirror_cfg={rx_dst_port={port/index=lan1},tx_dst_port={port/index=lan1}}").append("\r\n");
		sbLoidCmd.append("exit").append("\r\n");

		return sbLoidCmd.toString();
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess("SUCCESS");
	}
}
