/*
 * Runs loid show and collects the LOID, its password and the LOID state from the reply into a map.
 * execute sends the command through the manager with this object as builder and parser, and
 * rethrows failures with the command name appended.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取LOID相关信息
 * 
 */
class LoidInfoQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_LOID_INFO.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_LOID_INFO.toString());
			cmd.setCmdAttr(197121);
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

		String command = "loid show";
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
			
			for (String l1 : lines) {
				
				// Lines are matched by label, and each value is split on ':'. Every line is
				// scanned, so a repeated label keeps its last value, and a label that never
				// appears is simply absent from the map.
				if(l1.contains("LOID:")){
					
					ret.put("key_param_epon_loid", OnuCmdUtil.splitValue(l1, ":"));
					
				}else if(l1.contains("Password:")){
					
					ret.put("key_param_onu_loid_pwd", OnuCmdUtil.splitValue(l1, ":"));
					
				}else if(l1.contains("Onu LoidState")){
					
					ret.put("key_param_onu_loid_state", OnuCmdUtil.splitValue(l1, ":"));
				}
			}
		}
		
		return ret;
	}

}
