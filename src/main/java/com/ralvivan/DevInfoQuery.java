/*
 * Runs swversion on the device and maps the reply to a device type plus software, build and
 * hardware version strings. execute sends the command through the manager, with this object as
 * builder and parser. parseResponse logs the raw reply at debug level and then scans every line
 * without stopping early, so a later line with the same label overwrites an earlier value.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备信息,设备类型(onuType),软件版本号(onuVersion)
 * 
 */
class DevInfoQuery implements CmdHandler {

	private static final String TAG = DevInfoQuery.class.getSimpleName();
	
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_DEV_INFO.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_DEV_INFO.toString());
			cmd.setCmdAttr(196865);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			
			try {
				
				cmdManager.sendCmd(cmd);
				
			} catch (Exception e) {
				
				throw new Exception(e.toString()+":"+cmd.getCmdName());
			}
		}
		
	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String command = "swversion";
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			
			throw new ParseException("命令没有返回",0);
		}
		
		LogUtil.debug(TAG, response);
		
		String[] lines = response.split("\r\n");
		for (String l : lines) {
			
			// Blank lines need no skip here, because they match none of the three labels.
			if(l.contains("Customer Version")){
				
				// The device type comes from a tag inside the Customer Version line: -11G- gives
				// GPON, -11E- gives EPON, and anything else gives UNKNOWN. The software version is
				// split from that same line on ':' in every case.
				if(l.contains("-11G-")){
					
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.GPON);
					
				}else if(l.contains("-11E-")){
					
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.EPON);
					
				}else{
					
					ret.put("key_param_dev_info_onutype", OnuState.ONUTYPE.UNKNOWN);
				}
				
				ret.put("key_param_dev_info_software_version", OnuCmdUtil.splitValue(l, ":"));
				
			}else if(l.contains("Build Timestamp")){
				
				// The Build Timestamp line fills the extended software version key, not a separate
				// timestamp key.
				ret.put("key_param_dev_info_software_ver_extent", OnuCmdUtil.splitValue(l, ":"));
				
			}else if(l.contains("Hardware Version")){
				
				ret.put("key_param_dev_info_hardware_version", OnuCmdUtil.splitValue(l, ":"));
			}
			
		}
		return ret;
	}

}
