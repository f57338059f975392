/*
 * Sets the user name and password the ACS uses for TR-069 connection requests. execute sends an
 * EG_SET_TR069REQUEST_INFO BeanOnuCmd carrying this handler; buildCommand writes both values into
 * a setitmsconnrequest line, and parseResponse uses ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置TR069 request的连接的方式，用的用户名和密码的命令
 */
class SetTr069RequestInfoCommand implements CmdHandler {

	public static final String TAG = SetTr069RequestInfoCommand.class
			.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TR069REQUEST_INFO.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TR069REQUEST_INFO.toString());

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

		// Both the user and password keys are required; if either one is absent, or the map is
		// null, the method throws before anything is read.
		if (params == null
				|| !params.containsKey("key_param_tr069_request_user")
				|| !params.containsKey("key_param_tr069_request_pwd")) {

			throw new RuntimeException("参数信息不全");

		}

		String user = (String) params
				.get("key_param_tr069_request_user");
		String pwd = (String) params.get("key_param_tr069_request_pwd");

		// The user comes first, then the password, separated by a space; for example, "u" and "p"
		// give "sendcmd 71 othertest tr069test setitmsconnrequest u p".
		cmd = String.format("sendcmd 71 othertest tr069test setitmsconnrequest %s %s", user, pwd);

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

}
