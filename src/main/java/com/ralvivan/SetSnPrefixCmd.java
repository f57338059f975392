package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ZTE: 设置GPON SN前缀(厂商代码), 标签2176
 */
class SetSnPrefixCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.G_SET_SN_PREFIX.ordinal());
			cmd.setCmdName(OnuCmdId3.G_SET_SN_PREFIX.toString());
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
		if (params == null || !params.containsKey("key_param_gpon_sn_prefix")) {
			throw new RuntimeException("参数为空或没有key_param_gpon_sn_prefix");
		}
		return String.format("setmac 1 2176 %s", OnuCmdUtil.toHex((String) params.get("key_param_gpon_sn_prefix")));
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
		return ResponseParser.parseSetResponse(response);
	}
}
