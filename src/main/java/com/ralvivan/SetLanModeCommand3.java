/*
 * Switches a LAN port's binding mode on the ONU. execute sends an EG_SET_LANMODE BeanOnuCmd that
 * names this handler through setCmdComb and setCmdParser; buildCommand turns the ConstOnu.WanType
 * under key_param_lan_mode into a wancdbg setbindmode line, and parseResponse hands the reply to
 * ResponseParser.parseDefault.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置lan口的模式，可以是IPTV,Internet， None等
 */
class SetLanModeCommand3 implements CmdHandler {

	private static final String TAG = SetLanModeCommand3.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_LANMODE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_LANMODE.toString());

			cmd.setCmdAttr(197122);

			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);

			try {

				onuCmdManager.sendCmd(cmd);

			} catch (Exception e) {
				throw new Exception(e.toString() + ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String cmd = "";

		if (params == null) {
			LogUtil.error(TAG, "没有找到设置的LAN口模式 参数值");
			throw new RuntimeException("没有找到设置的LAN口模式 参数值");
		}

		if (params.containsKey("key_param_lan_mode")) {
			Object tempMode = params.get("key_param_lan_mode");
			// The value must be a ConstOnu.WanType; any other type fails this cast with
			// ClassCastException, and a null value makes the switch throw NullPointerException.
			ConstOnu.WanType mode = (ConstOnu.WanType) tempMode;

			// Mode codes are NONE to 0, INTERNET to 1 and IPTV to 2, so IPTV yields "sendcmd 71
			// wancdbg setbindmode 2"; any other WanType leaves cmd as the empty string.
			switch (mode) {
			case NONE:
				cmd = String.format("sendcmd 71 wancdbg setbindmode %s", 0);
				break;
			case IPTV:
				cmd = String.format("sendcmd 71 wancdbg setbindmode %s", 2);
				break;
			case INTERNET:
				cmd = String.format("sendcmd 71 wancdbg setbindmode %s", 1);
				break;
			default:
				break;
			}

		} else {
			LogUtil.error(TAG, "没有找到设置的LAN口模式 参数值");
			throw new RuntimeException("没有找到设置的LAN口模式 参数值");
		}

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseDefault(res);

	}

}
