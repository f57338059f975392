/*
 * Reads the Sys node and returns its ExtendVersion field under
 * key_param_dev_info_software_ver_extent, or an empty map when no such line exists. Send failures
 * leave execute unwrapped, and a null manager makes it do nothing.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetExternalVersionCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_EXTERNAL_VERSION.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_EXTERNAL_VERSION.toString());
            cmd.setCmdAttr(0x00030001);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "tcapi show Sys";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] value = res.split("\r\n");
        for (String val : value) {
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            if (val.contains("ExtendVersion=")) {
                ret.put("key_param_dev_info_software_ver_extent", CmdResultParser.extractValue(val, "="));
                // Stops at the first match, so a later ExtendVersion line is ignored.
                // GetDeviceInfoCmd, by contrast, keeps the last value.
                break;
            }
        }
        return ret;
    }

}
