/*
 * Runs testmode on the device and reports the reply as a WAN type under key_param_lan_mode: a 0
 * maps to INTERNET and a 1 maps to IPTV. execute sends the command through the manager with this
 * object as builder and parser, and rethrows send failures with the command name appended.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获得局域网模式Testmode=0;iptv模式Testmode=1
 * 
 */
class LanModeQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_LANMODE.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_LANMODE.toString());
			cmd.setCmdAttr(196865);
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

		String command = "testmode";
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			
			throw new ParseException("命令没有返回",0);
		}
		
		String[] lines = response.split("\r\n");
		if(lines.length > 0){
			for (String l : lines) {
				
				// Each line is checked for the character 0 before 1, and the first line holding
				// either one decides. A line reading 10 therefore gives INTERNET, and a reply
				// containing neither digit leaves the map empty.
				if(l.contains("0")){
					
					ret.put("key_param_lan_mode", ConstOnu.WanType.INTERNET);
					break;
					
				}else if(l.contains("1")){
					
					ret.put("key_param_lan_mode", ConstOnu.WanType.IPTV);
					break;
				}
			}
		}
		return ret;
	}

}
