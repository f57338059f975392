/*
 * Runs "tcapi show DeviceInfo" and fills an ItmsAuthInfo with the manufacturer, the model name,
 * and the customer software and hardware versions taken from key=value lines. setManager registers
 * it as a prompt command parsed by this object.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

class ItmsAuthInfoCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
			cmd.name = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show DeviceInfo";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
		if(TextUtils.isEmpty(result)){
			throw new ParseException("命令没有返回", 0);
		}
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			if(!TextUtils.isEmpty(line)){
				// Every line is scanned with no early exit, so a repeated key keeps its last
				// value. A key missing from the output leaves its field as the constructor set it.
				// The Manufacturer= value is stored in manufacturerOUI exactly as it appears after
				// '='.
				if(line.contains("Manufacturer=")){
					itmsAuthInfo.manufacturerOUI = ResultParser.getValueAfter(line,
							"=");
				}else if(line.contains("ModelName=")){
					itmsAuthInfo.modelName = ResultParser.getValueAfter(line,
							"=");
				}else if(line.contains("CustomerSWVersion=")){
					itmsAuthInfo.softwareVersion = ResultParser.getValueAfter(line,
							"=");
				}else if(line.contains("CustomerHWVersion=")){
					itmsAuthInfo.hardwareVersion = ResultParser.getValueAfter(line,
							"=");
				}
			}
		}
		return (V) itmsAuthInfo;
	}

}
