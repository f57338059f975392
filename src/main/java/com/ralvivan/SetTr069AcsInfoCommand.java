/*
 * Configures the TR-069 ACS connection. execute sends an EG_SET_TR069ACS_INFO BeanOnuCmd that
 * carries this handler; buildCommand joins the ACS URL, user and password into one "othertest
 * tr069test setitmsconn" line after checkArg screens each value, and parseResponse uses
 * ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置TR069 ACS配置的命令
 */
class SetTr069AcsInfoCommand implements CmdHandler {

	public static final String TAG = SetTr069AcsInfoCommand.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TR069ACS_INFO.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TR069ACS_INFO.toString());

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

		// All three keys must be present; a null map or any missing key throws before any value is
		// read.
		if (params == null
				|| !params.containsKey("key_param_tr069_acs_url")
				|| !params.containsKey("key_param_tr069_acs_user")
				|| !params.containsKey("key_param_tr069_acs_pwd")) {

			throw new RuntimeException("参数信息不全");

		}

		String acs_url = (String) params
				.get("key_param_tr069_acs_url");
		String acs_user = (String) params
				.get("key_param_tr069_acs_user");
		String acs_pwd = (String) params
				.get("key_param_tr069_acs_pwd");

		// The values go in URL, user, password order, separated by single spaces; for example,
		// "a", "u" and "p" give "sendcmd 71 othertest tr069test setitmsconn a u p".
		cmd = String.format("sendcmd 71 othertest tr069test setitmsconn %s %s %s", checkArg(acs_url),
				checkArg(acs_user), checkArg(acs_pwd));

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

	/**
	 * Rejects only line feed and carriage return; all other characters, and null, pass through
	 * unchanged.
	 */
	private static String checkArg(String value) {
		if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
			throw new RuntimeException("参数包含非法字符");
		}
		return value;
	}

}
