/*
 * Reads DeviceInfo and copies four name=value fields into the result, each split with extractValue
 * on "=". A field that is absent is left out of the map, and a repeated field keeps its last
 * value. Send failures leave execute unwrapped, and a null manager makes it do nothing.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetDeviceInfoCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_DEVICE_INFO.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_DEVICE_INFO.toString());
            cmd.setCmdAttr(0x00030001);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "tcapi show DeviceInfo";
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
            // Each test includes the "=" sign, so a line that mentions a field name without it is
            // skipped.
            if (val.contains("Manufacturer=")) {
                ret.put("key_param_cpe_manufacturer", CmdResultParser.extractValue(val, "="));
            } else if (val.contains("ModelName=")) {
                // ModelName is stored under the productclass key, not under a model key.
                ret.put("key_param_c_productclass", CmdResultParser.extractValue(val, "="));
            } else if (val.contains("CustomerSWVersion=")) {
                ret.put("key_param_dev_info_software_version", CmdResultParser.extractValue(val, "="));
            } else if (val.contains("CustomerHWVersion=")) {
                ret.put("key_param_dev_info_hardware_version", CmdResultParser.extractValue(val, "="));
            }
        }
        return ret;
    }

}
