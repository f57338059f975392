package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ZTE: 设置GPON SN密码, 标签2178
 */
class SetSnPwdCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.G_SET_SN_PWD.ordinal());
			cmd.setCmdName(OnuCmdId3.G_SET_SN_PWD.toString());
			cmd.setCmdAttr(66050);
			cmd.setWaitTime(17000);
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
		if (params == null || !params.containsKey("key_param_gpon_sn_pwd")) {
			throw new RuntimeException("参数为空或没有key_param_gpon_sn_pwd");
		}
		return String.format("setmac 1 2178 %s", OnuCmdUtil.toHex((String) params.get("key_param_gpon_sn_pwd")));
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
		return ResponseParser.parseSetResponse(response);
	}
}
