/*
 * Reads the Sys table with "tcapi show Sys" and returns a new DeviceInfo whose extendVersion holds
 * the text after '=' on the first ExtendVersion= line. Other fields keep whatever DeviceInfo's
 * constructor sets. Like the other query commands, it registers itself as the parser through
 * setManager.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class ExtendVersionCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
			cmd.name = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show Sys";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		DeviceInfo mDeviceInfo = new DeviceInfo();
		// Empty output throws; output with no ExtendVersion= line returns the DeviceInfo without
		// extendVersion assigned.
		if(TextUtils.isEmpty(result)){
			throw new ParseException("命令没有返回", 0);
		}
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			if(!TextUtils.isEmpty(line)){
				if(line.contains("ExtendVersion=")){
					mDeviceInfo.extendVersion = ResultParser.getValueAfter(line,
							"=");
					// Only the first matching line is used; any later ExtendVersion= lines are
					// ignored.
					break;
				}
			}
		}
		return (V) mDeviceInfo;
	}

}
