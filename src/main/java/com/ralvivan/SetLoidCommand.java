/*
 * Builds and sends the ONU command that sets the LOID, with an optional password. execute wraps
 * this handler in a BeanOnuCmd as its builder and parser and sends it through the manager.
 * buildCommand reads the parameter map, and the reply goes to the success parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetLoidCommand implements CmdHandler {
    private static final String TAG = SetLoidCommand.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_LOID_PWD.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_LOID_PWD.toString());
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
        // A missing LOID key is logged and rejected; the password, by contrast, is optional.
        if (params == null || !params.containsKey("key_param_epon_loid")) {
            LogUtil.error(TAG, "没有找到设置的loid参数值");
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        String loid = (String) params.get("key_param_epon_loid");
        String cmd;
        // Whether the password key is present decides the form. For example, LOID A1 with password
        // p gives "loid --loid A1 --password p".
        if (params.containsKey("key_param_onu_loid_pwd")) {
            String pwd = (String) params.get("key_param_onu_loid_pwd");
            cmd = String.format("loid --loid %s --password %s", checkArg(loid), checkArg(pwd));
        } else {
            cmd = String.format("loid --loid %s", checkArg(loid));
        }
        return cmd;
	}

	/**
	 * Throws on any ISO control character, such as CR or LF, so a value cannot break the command
	 * line. A null value passes through and is formatted as the text null.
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
		return OnuCmdUtil.parseSuccess(response);
	}
	
}
