/*
 * Sends a command that deletes a named WAN instance. execute queues it, and buildCommand fills the
 * instance name from params. Response parsing is delegated to ResponseParser.parseResult.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class DelWanInstanceCmd3 implements CmdHandler {

	private static final String TAG = DelWanInstanceCmd3.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// A null manager sends nothing; a send failure is rethrown with ":" plus the command name
		// appended.
		if (null != cmdManager) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.EG_DEL_WAN_INSTANCE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_DEL_WAN_INSTANCE.toString());
			cmd.setCmdAttr(197122);
			cmd.setWaitTime(1000 * 17);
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
		// A null map or a missing "key_param_wan_instance_name" key is logged and thrown as
		// RuntimeException; a non-String value would fail at the cast below.
		if (null == params || !params.containsKey("key_param_wan_instance_name")) {
			LogUtil.error(TAG, "没有找到设置的网络连接参数值");
			throw new RuntimeException("没有找到设置的网络连接参数值");
		}
		String instance = (String) params.get("key_param_wan_instance_name");
		// For an instance named "wan1" this yields "sendcmd 71 wancdbg deltestwan wan1"; a null
		// value under the key is formatted as "null".
		return String.format("sendcmd 71 wancdbg deltestwan %s", instance);
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		return ResponseParser.parseResult(res);
	}

}
