/*
 * Queries the device's PON mode and turns the reply into a GPON, EPON or UNKNOWN value under
 * "key_param_dev_info_onutype". A failure while registering the command is rethrown with the
 * command name appended to the message.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询当前PON类型
 */
class CheckPonTypeCmd implements CmdHandler {
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId2.EG_CHECK_PON_TYPE.ordinal());
			cmd.setCmdName(OnuCmdId2.EG_CHECK_PON_TYPE.toString());
			// 196609 is 0x30001, the GET, GPON and EPON bits by the names getCmdsByType logs.
			cmd.setCmdAttr(196609);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			try {
				cmdManager.sendCmd(cmd);
			} catch (Exception e) {
				throw new Exception(e.toString()+":"+ cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> param) {
		return  "tcapi get XPON_LinkCfg Mode";
	}

	@Override
	public HashMap<String, Object> parseResponse(String msg)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(msg)) {
			throw new ParseException("命令没有返回", 0);
		}

		// Only lines for which CmdResultParser.parseLine returns text are classified, and the test
		// looks at the raw line, not the parsed text. The first such line containing "1" returns
		// GPON even if it also holds "2"; a line with "2" and no "1" returns EPON. Other lines set
		// UNKNOWN but scanning goes on, so a later GPON or EPON line replaces it. If no line
		// yields text, the map comes back empty.
		String[] line = msg.split("\r\n");

		for (String temp : line) {
			String s = CmdResultParser.parseLine(temp);

			if (!TextUtils.isEmpty(s)) {
				if (temp.contains("1")) {
					//GPON
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.GPON);
					return ret;
				} else if (temp.contains("2")) {
					//EPON
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.EPON);
					return ret;
				}else {
					//UNKNOWN
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.UNKNOWN);
				}
			}
		}
		return ret;
	}
}
