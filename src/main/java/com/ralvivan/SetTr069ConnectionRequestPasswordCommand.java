/*
 * Sets ManagementServer.ConnectionRequestPassword on the ONU through mdm setpv, using the value
 * from key_param_tr069_request_pwd. execute sends a BeanOnuCmd that names this handler as builder
 * and parser, and the arrow-result parser reads the reply.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetTr069ConnectionRequestPasswordCommand implements CmdHandler
{
    public static final String TAG = SetTr069ConnectionRequestPasswordCommand.class.getSimpleName();
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString());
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

		String reqPwd = "";
        if (params == null || !params.containsKey("key_param_tr069_request_pwd")) {
            throw new RuntimeException("参数信息不全");
        }

        reqPwd = (String) params.get("key_param_tr069_request_pwd");
        // Values are reduced by substring, with itms checked before rms. itms-abc becomes itms,
        // xrmsx becomes rms, and a value containing both, such as rmsitms, becomes itms; any other
        // value is kept.
        if (reqPwd.contains("itms")) {
            reqPwd = "itms";
        } else if (reqPwd.contains("rms")) {
            reqPwd = "rms";
        }

        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", checkArg(reqPwd));

	}

	/**
	 * Throws on the first ISO control character, so the password cannot add extra lines to the
	 * command.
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
