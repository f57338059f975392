/*
 * Sends the ONU a LAN-mode command. execute puts this handler into a BeanOnuCmd as both builder
 * and parser and passes it to the manager. buildCommand turns the WanType stored under
 * key_param_lan_mode into a testmode line, and parseResponse reads the reply with the arrow-result
 * parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetLanModeCommand implements CmdHandler{
    private static final String TAG = SetLanModeCommand.class.getSimpleName();
	@Override  
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// A null manager makes the call a no-op instead of an error.
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_LANMODE.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_LANMODE.toString());
		cmd.setCmdAttr(197122);
        cmd.setWaitTime(17000);
		cmd.setCmdComb(this);
		cmd.setCmdParser(this);
		try {
			cmdManager.sendCmd(cmd);
		} catch (Exception e) {
			throw new Exception(e.toString() + ":" + cmd.getCmdName());
		}		
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
		String cmd = "";
		if (params == null || !params.containsKey("key_param_lan_mode")) {
            LogUtil.error(TAG, "没有找到设置的LAN口模式 参数值");
            throw new RuntimeException("没有找到设置的LAN口模式 参数值");
        } else {
			ConstOnu.WanType mode = (ConstOnu.WanType) params.get("key_param_lan_mode");
			// Only IPTV gives testmode 1. INTERNET, NONE and UNKNOWN all give testmode 0.
			switch (mode) {
				case INTERNET:
					cmd = "testmode 0";
					break;
				case IPTV:
					cmd = "testmode 1";
					break;
				case NONE:
				case UNKNOWN:
					cmd = "testmode 0";
					break;
				default:
					break;
			}
		}
		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseArrowResult(response);
	}

}
