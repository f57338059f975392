/*
 * Reads the device ProductClass parameter with mdm getpv and returns it under
 * key_param_c_productclass. execute builds the command with attribute 197122 and a wait time of
 * 17000, registers this object as builder and parser, and sends it through the manager. Send
 * failures are rethrown with the command name appended.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取ProductClass
 * 
 */
class CpeProductClassQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_CPE_PRODUCTCLASS.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_CPE_PRODUCTCLASS.toString());
			cmd.setCmdAttr(197122);
			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			
			try {
				
				cmdManager.sendCmd(cmd);
				
			} catch (Exception e) {
				
				throw new Exception(e.toString()+":"+cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String command = "mdm getpv InternetGatewayDevice.DeviceInfo.ProductClass";
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		// An empty or null reply is a ParseException at offset 0, not an empty map.
		if (TextUtils.isEmpty(response)) {
			
			throw new ParseException("命令没有返回",0);
		}
		String[] lines = response.split("\r\n");
		for (String l : lines) {
			
			if(TextUtils.isEmpty(l)){
				
				continue;
			}
			
			// Only the first matching Param value line counts, with its value split on '='. A
			// reply with no such line yields an empty map.
			if(l.contains("Param value")){
				
				ret.put("key_param_c_productclass", OnuCmdUtil.splitValue(l, "="));
				
				break;
			}
			
		}
		return ret;
	}

}
