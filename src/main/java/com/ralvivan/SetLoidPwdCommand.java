/*
 * Sets the LOID password on the ONU. execute sends an EG_SET_LOID_PWD BeanOnuCmd carrying this
 * handler; buildCommand turns key_param_onu_loid_pwd into "sendcmd 71 pondbg setloidpwd <pwd>",
 * and parseResponse defers to ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置loid pwd的命令
 */
class SetLoidPwdCommand implements CmdHandler {

	private static final String TAG = SetLoidPwdCommand.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_LOID_PWD.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_LOID_PWD.toString());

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

		String method = "";

		if (params == null || !params.containsKey("key_param_onu_loid_pwd")) {
			LogUtil.error(TAG, "没有找到设置的loid pwd参数值");
			throw new RuntimeException("没有找到设置的loid pwd参数值");
		} else {

			String loid_pwd = (String) params.get("key_param_onu_loid_pwd");
			// find() looks for a single control character anywhere, the same rule the LOID command
			// applies through matches; for example, "ab\tcd" is rejected because of the tab.
			if (loid_pwd != null && java.util.regex.Pattern.compile("\\p{Cntrl}").matcher(loid_pwd).find()) {
				LogUtil.error(TAG, "loid pwd参数值包含控制字符");
				throw new RuntimeException("loid pwd参数值包含控制字符");
			}

			// The password follows the verb after one space, unquoted; a null value is formatted
			// as "null".
			method = String.format("sendcmd 71 pondbg setloidpwd %s", loid_pwd);

		}

		return method;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

}
