/*
 * Queries ACS registration state with a fixed shell command and hands the reply to
 * ResponseParser.parseAcsRegisteResult; it uses no parameters.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetAcsRegisteCmd2 implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// Unlike some sibling commands, no wait time is set here. Send failures are rethrown with
		// ":" plus the command name appended.
		if (null != cmdManager) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.EG_GET_ACS_REGISTE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_GET_ACS_REGISTE.toString());
			cmd.setCmdAttr(131329);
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
		return "sendcmd 71 othertest tr069test showregist";
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		return ResponseParser.parseAcsRegisteResult(res);
	}

}
