/*
 * Writes the value stored under key_param_cpe_sn into DeviceInfo.SerialNumber with an mdm setpv
 * command. execute sends it as a BeanOnuCmd with this handler as builder and parser, and the reply
 * goes to the success parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetSerialNumberCommand2 implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_CPE_SN.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_CPE_SN.toString());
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

		String tr069SN = "";
		// A null map or a missing key throws before any command text is built.
		if (params == null || !params.containsKey("key_param_cpe_sn")) {
			throw new RuntimeException("参数为空或没有oui地址");
		}
		else {
			tr069SN = (String) params.get("key_param_cpe_sn");
		}
		return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.SerialNumber %s", checkArg(tr069SN));
	}

	/**
	 * Any ISO control character, for example a line break, stops the build. A null value passes
	 * and is formatted as the text null.
	 */
	private static String checkArg(String value) {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				if (Character.isISOControl(value.charAt(i))) {
					throw new RuntimeException("参数包含非法字符");
				}
			}
		}
		return value;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
	}

}
