/*
 * Runs "tcapi show Cwmp" and builds an ItmsConfig from the ACS URL, the ACS credentials and the
 * connection-request credentials found on key=value lines. It is registered through setManager
 * with this object as the parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsConfig;

import java.text.ParseException;

class ItmsConfigCmd implements OnuConfigValues{

	@Override
	public void setManager(CommandManager mCmdManager) {
		if(mCmdManager != null){
			AbstractCommand cmd = new PromptCommand();
			cmd.index = CommandId.EG_GET_ITMSCONFIG.ordinal();
			cmd.name = CommandId.EG_GET_ITMSCONFIG.toString();
			cmd.retryCount = 0x30000;
			cmd.timeout = 17000;
			cmd.parser = this;
			mCmdManager.addCommand(cmd);
		
		}
	}

	@Override
	public String buildCommand(Object... values) {
		String command = "tcapi show Cwmp";
		return command;
	}

	@Override
	public <V> V getValue(String result) throws ParseException {
		ItmsConfig mItmsConfig = new ItmsConfig();
		if(TextUtils.isEmpty(result)){
			throw new ParseException("命令没有返回", 0);
		}
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			if(!TextUtils.isEmpty(line)){
				// Keys are tested in this else-if order by substring, so each line sets at most
				// one field. A key absent from the output leaves its setter uncalled and the field
				// at ItmsConfig's default, and a repeated key keeps its last value.
				if(line.contains("acsUrl=")){
					mItmsConfig.setUrl(ResultParser.getValueAfter(line, "="));
				}else if(line.contains("acsUserName=")){
					mItmsConfig.setAcsUser(ResultParser.getValueAfter(line, "="));
				}else if(line.contains("acsPassword=")){
					mItmsConfig.setAcsPassword(ResultParser.getValueAfter(line, "="));
				}else if(line.contains("conReqUserName=")){
					mItmsConfig.setRequestUser(ResultParser.getValueAfter(line, "="));
				}else if(line.contains("conReqPassword=")){
					mItmsConfig.setRequestPassword(ResultParser.getValueAfter(line, "="));
				}
			}
		}
		return (V) mItmsConfig;
	}

}
