/*
 * Queries GPON PON information by sending this handler through OnuCmdManager. buildCommand returns
 * the same fixed text as GetEponPonInfoCmd. This class uses a different command attribute and sets
 * no wait time.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetGponPonInfoCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.G_GET_PON_INFO.ordinal());
			cmd.setCmdName(OnuCmdId3.G_GET_PON_INFO.toString());
			cmd.setCmdAttr(65793);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			try {
				cmdManager.sendCmd(cmd);
			} catch (Exception e) {
				throw new Exception(e.toString() + ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
		
		return "sendcmd 71 pondbg getponinfo";
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
		
		return null;
	}

}
