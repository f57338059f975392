/*
 * Writes the EPON LOID to the ONU. execute sends an EG_SET_LOID BeanOnuCmd carrying this handler;
 * buildCommand produces "sendcmd 71 pondbg setloid <loid>" from key_param_epon_loid, and
 * parseResponse defers to ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置loid的命令
 */
class SetLoidCommand2 implements CmdHandler {

	private static final String TAG = SetLoidCommand2.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_LOID.ordinal());

			cmd.setCmdName(OnuCmdId3.EG_SET_LOID.toString());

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

		// A null map and a missing key take the same path: the error is logged, then a
		// RuntimeException is thrown.
		if (params == null || !params.containsKey("key_param_epon_loid")) {
			LogUtil.error(TAG, "没有找到设置的loid参数值");
			throw new RuntimeException("没有找到设置的loid参数值");
		} else {

			String loid = (String) params.get("key_param_epon_loid");

			// The (?s) flag lets . cross line breaks, so a newline or any other control character
			// anywhere in the value is rejected; a null value skips the check and String.format
			// renders it as "null".
			if (loid != null && loid.matches("(?s).*\\p{Cntrl}.*")) {
				LogUtil.error(TAG, "loid参数值包含非法字符");
				throw new RuntimeException("loid参数值包含非法字符");
			}

			method = String.format("sendcmd 71 pondbg setloid %s", loid);

		}

		return method;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);
	}

}
