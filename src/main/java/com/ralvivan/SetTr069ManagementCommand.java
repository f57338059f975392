/*
 * Sets the TR-069 ACS username (ManagementServer.Username). execute sends a BeanOnuCmd identified
 * as EG_SET_TR069ACS_USERNAME with this handler as builder and parser. buildCommand puts the value
 * of key_param_tr069_acs_user into an mdm setpv line, and the arrow-result parser reads the reply.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetTr069ManagementCommand implements CmdHandler
{
    public static final String TAG = SetTr069ManagementCommand.class.getSimpleName();
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_TR069ACS_USERNAME.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_TR069ACS_USERNAME.toString());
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


        String user = "";
        // A null map or a missing key throws before the value is read.
        if (params == null || !params.containsKey("key_param_tr069_acs_user")) {
            throw new RuntimeException("参数信息不全");
        }
        user = (String) params.get("key_param_tr069_acs_user");
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.Username %s", checkArg(user));
	}

	/**
	 * Throws on any ISO control character, for example a user name ending in a newline, so the
	 * username stays on one line. A null value passes through.
	 */
	private static String checkArg(String value) {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				if (Character.isISOControl(value.charAt(i))) {
					throw new RuntimeException("参数包含非法字符");
				}
			}
		}
		return value;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseArrowResult(response);
	}

}
