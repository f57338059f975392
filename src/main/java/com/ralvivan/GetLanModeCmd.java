/*
 * Reads the LAN binding mode and maps the reply to a ConstOnu.WanType stored under
 * "key_param_lan_mode".
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetLanModeCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// A null manager sends nothing; send failures are rethrown with the command name appended.
		if (null != cmdManager) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.EG_GET_LANMODE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_GET_LANMODE.toString());
			cmd.setCmdAttr(196865);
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
		return "sendcmd 71 wancdbg getbindmode";
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(res)) {
			throw new ParseException("命令没有返回", 0);
		}
		String[] lines = res.split("\r\n");
		if (lines.length > 0) {
			// Lines are scanned in order: a failure line returns UNKNOWN at once, success lines
			// are skipped, and the first bindmode line decides. For example, "fttxcmd
			// success\r\nbindmode 2 iptv" gives IPTV.
			for (String s : lines) {
				if (s.contains("fttxcmd failed")) {
					ret.put("key_param_lan_mode", ConstOnu.WanType.UNKNOWN);
					return ret;
				}
				if (s.contains("fttxcmd success")) {
					continue;
				}
				if (s.contains("bindmode 0 none")) {
					ret.put("key_param_lan_mode", ConstOnu.WanType.NONE);
					break;
				}
				if (s.contains("bindmode 1 internet")) {
					ret.put("key_param_lan_mode", ConstOnu.WanType.INTERNET);
					break;
				}
				if (s.contains("bindmode 2 iptv")) {
					ret.put("key_param_lan_mode", ConstOnu.WanType.IPTV);
					break;
				}
			}
		}
		// If no line matches, the map comes back empty rather than holding a default mode.
		return ret;
	}

}
