/*
 * Sends the EG_SET_SIP_REGISTER_SERVER request: execute fills a BeanOnuCmd with that constant's
 * ordinal and name, the common attribute and wait values, and this handler as combiner and parser,
 * then hands it to OnuCmdManager.sendCmd.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置sip注册服务器的命令
 */
class SetSipRegisterServerCommand implements CmdHandler {

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		// A null manager makes execute return quietly without sending.
		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_SIP_REGISTER_SERVER.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_SIP_REGISTER_SERVER.toString());

			cmd.setCmdAttr(197122);

			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);

			try {

				onuCmdManager.sendCmd(cmd);

			} catch (Exception e) {
				throw new Exception(e.toString() + ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
		return "";
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		return null;
	}

}
