/*
 * Sets the TR-069 OUI on the ONU. execute sends an EG_SET_TR069_OUI BeanOnuCmd carrying this
 * handler; buildCommand turns key_param_cpe_oui into a tr069test setoui line, and parseResponse
 * uses ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置TR069 OUI地址的命令
 */
class SetTr069OuiCommand implements CmdHandler {

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TR069_OUI.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TR069_OUI.toString());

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

		String cmd = "";

		// A null map or a missing key throws a RuntimeException without logging.
		if (params == null || !params.containsKey("key_param_cpe_oui")) {

			throw new RuntimeException("参数为空或没有oui地址");

		}

		String oui = (String) params.get("key_param_cpe_oui");

		// The OUI is appended as is, so "ABC123" gives "sendcmd 71 othertest tr069test setoui
		// ABC123"; a value that is not a String fails the cast above.
		cmd = String.format("sendcmd 71 othertest tr069test setoui %s", oui);

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

}
