/*
 * Sets the TR-069 serial number on the ONU. execute sends an EG_SET_TR069_SN BeanOnuCmd carrying
 * this handler; buildCommand turns key_param_cpe_sn into a tr069test setsn line, and parseResponse
 * uses ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置TR069 SN序列号的命令
 */
class SetTr069SnCommand implements CmdHandler {

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TR069_SN.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TR069_SN.toString());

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
		if (params == null || !params.containsKey("key_param_cpe_sn")) {

			throw new RuntimeException("参数为空或没有tr069 sn");

		}

		String tr069SN = (String) params.get("key_param_cpe_sn");

		// The serial is appended unchanged, so "SN01" gives "sendcmd 71 othertest tr069test setsn
		// SN01"; a null value is formatted as "null".
		cmd = String.format("sendcmd 71 othertest tr069test setsn %s", tr069SN);

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

}
