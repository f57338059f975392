/*
 * Reads the LOID, its password and its authentication status from the ONU. execute queues a
 * BeanOnuCmd with a 17 second wait that carries this handler as combiner and parser. buildCommand
 * picks the PON family from OnuState, and parseResponse turns the key=value reply lines into a
 * map.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class LoidAuthCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdMng) throws Exception {
		if (cmdMng != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId2.EG_GET_XPON_LOID_AND_PASSWORD.ordinal());
			cmd.setCmdName(OnuCmdId2.EG_GET_XPON_LOID_AND_PASSWORD.toString());
			cmd.setCmdAttr(0x30201);
			cmd.setWaitTime(17*1000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			try {
				cmdMng.sendCmd(cmd);
			} catch (Exception e) {
				throw new Exception(e.toString() +  ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> param) {
		String pon = "GPON";
		// Any ONU type other than EPON, GPON included, reads the GPON table, e.g. "tcapi show
		// GPON_LOIDAuth".
		if(OnuState.getInstance().getOnuType() == OnuState.ONUTYPE.EPON){
			pon = "EPON";
		}
		return String.format("tcapi show %s_LOIDAuth", pon);
	}

	@Override
	public HashMap<String, Object> parseResponse(String respStr)
			throws ParseException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (TextUtils.isEmpty(respStr)) {
			// An empty or null reply is an error, reported at offset 0.
			throw new ParseException("命令没有返回", 0);
		}
		// A reply made only of line breaks splits to an empty array, so the result map stays
		// empty.
		String[] retLines = respStr.split("\r\n");
		 if (retLines.length > 0) {
			 for (String retLine : retLines) {
		            // Each line is tested in this order and fills at most one key. When several
		            // lines match the same key, the last one wins because put overwrites. Lines
		            // that match nothing are ignored, so the map may lack any of the three keys.
		            if (retLine.contains("LOID=") || retLine.contains("LOID0=")) {
		                //设备LOID
		                result.put("key_param_epon_loid", CmdResultParser.extractValue(retLine, "="));
		            } else if (retLine.contains("Password=") || retLine.contains("Password0=")) {
		                //epon loid认证密码
		                result.put("key_param_onu_loid_pwd", CmdResultParser.extractValue(retLine, "="));
		            } else if (retLine.contains("AuthStatus")) {
		                //loid状态
		                result.put("key_param_onu_loid_state", CmdResultParser.extractValue(retLine, "="));
		            }
		        }
		 }
		return result;
	}
}
