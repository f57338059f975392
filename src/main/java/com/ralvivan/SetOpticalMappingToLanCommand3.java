/*
 * Mirrors the optical interface onto a LAN port. execute sends an EG_SET_OPTICAL_MAPPING_TO_LAN
 * BeanOnuCmd naming this handler, and buildCommand ignores its params and always yields the fixed
 * line "ifconfig mirror add nbif0 eth1".
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置光口镜像到指定的Lan口的命令
 */
class SetOpticalMappingToLanCommand3 implements CmdHandler {

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_OPTICAL_MAPPING_TO_LAN.toString());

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

		// params may be null or empty because it is never read.
		String method = "ifconfig mirror add nbif0 eth1";

		return method;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		// 不看实际响应，固定按成功解析
		return ResponseParser.parseDefault("success");
	}

}
