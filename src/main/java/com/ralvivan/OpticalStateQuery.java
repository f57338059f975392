/*
 * Derives the optical link state from received power. It sends the same laser power --rxread
 * command as LaserRxQuery but reduces the reading to Los or Up under key_param_loss_info. execute
 * lets sendCmd failures propagate unchanged.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取物理连接功光状态
 * 
 */
class OpticalStateQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_OPTICAL_STATE.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_OPTICAL_STATE.toString());
			cmd.setCmdAttr(196865);
			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			
			cmdManager.sendCmd(cmd);
		}

	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String command = "laser power --rxread";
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
				
				if(l.contains("dBm")){
				
					String valueRx = l.replace("=", "").replace("dBm", "").trim();
					
					// Los is reported when the first dBm value contains inf or -40, as with -inf
					// or -40.1. No number is parsed here, so any other text, even unreadable,
					// counts as Up. A reply without a dBm line leaves the map empty.
					if(valueRx.contains("inf") || valueRx.contains("-40")){
						
						ret.put("key_param_loss_info", "Los");
						
					}else{
						
						ret.put("key_param_loss_info", "Up");
					}
					
					break;
				}
			}
		}
		return ret;
	}

}
