package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ZTE: 读取GPON SN密码, 标签2178
 */
class GetSnPwdCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.G_GET_SN_PWD.ordinal());
			cmd.setCmdName(OnuCmdId3.G_GET_SN_PWD.toString());
			cmd.setCmdAttr(66049);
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
		return "setmac 2 2178";
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			throw new ParseException("命令没有返回", 0);
		}
		// 值位于 "get tag:" 与 "tag end" 之间
		String s = response.replace("\r\n", "");
		int pos1 = s.indexOf("get tag:");
		int pos2 = s.indexOf("tag end");
		if (pos1 > -1 && pos2 > -1) {
			String temp = s.substring(pos1 + "get tag:".length(), pos2);
			ret.put("key_param_gpon_sn_pwd", OnuCmdUtil.fromHex(ResponseParser.parseSnTag(temp)));
		}
		return ret;
	}
}
