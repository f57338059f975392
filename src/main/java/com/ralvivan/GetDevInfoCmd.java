/*
 * Fetches device information and turns "Label:value" reply lines into a map of model name,
 * manufacturer OUI, software version and version extension. SoftwareVersionParser reads that map.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetDevInfoCmd implements CmdHandler {

	private static final String TAG = GetDevInfoCmd.class.getSimpleName();

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// A null manager sends nothing; send failures are rethrown with the command name appended.
		if (null != cmdManager) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.EG_GET_DEV_INFO.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_GET_DEV_INFO.toString());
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
		return "sendcmd 71 pondbg getdevinfo";
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		// A null or empty reply is rejected with ParseException at offset 0.
		if (TextUtils.isEmpty(res)) {
			throw new ParseException("命令没有返回", 0);
		}
		LogUtil.debug(TAG, res);
		String[] lines = res.split("\r\n");
		if (lines.length > 0) {
			for (String s : lines) {
				// Only the text between the first and second colon is kept, untrimmed, so
				// "SoftwareVersion:V1:2" stores "V1".
				String[] lt = s.split(":");
				if (lt.length > 1) {
					// Labels are matched by substring; lines with no colon or an unmatched label
					// are skipped. A later matching line overwrites an earlier one, and a missing
					// label leaves its key absent.
					if (lt[0].contains("ModelName")) {
						ret.put("key_param_dev_info_model_name", lt[1]);
					} else if (lt[0].contains("ManufacturerOUI")) {
						ret.put("key_param_dev_info_manufacture_oui", lt[1]);
					} else if (lt[0].contains("SoftwareVersion")) {
						ret.put("key_param_dev_info_software_version", lt[1]);
					} else if (lt[0].contains("SoftwareVerExtent")) {
						ret.put("key_param_dev_info_software_ver_extent", lt[1]);
					}
				}
			}
		}
		return ret;
	}

}
