/*
 * Reads the manufacturer name parameter with a getpv query. The text after '=' on the first "Param
 * value" line is stored as a String under the manufacturer key. The parameter map is ignored, and
 * send failures are rethrown with the command name appended.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：获取hgu内部设备管理商名称
 */
class GetCpeManufacturerCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_CPE_MANUFACTURER.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_CPE_MANUFACTURER.toString());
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
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Manufacturer";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(rsp)) {
            // A null or empty reply is a ParseException at offset 0.
            throw new ParseException("命令没有返回", 0);
        }
        String[] array = rsp.split("\r\n");
        for (String str : array) {
            if (!TextUtils.isEmpty(str)) {
                // Only the first line containing the marker is used; later matches are ignored.
                if (str.contains("Param value")) {
                    ret.put("key_param_cpe_manufacturer", OnuCmdUtil.splitValue(str, "="));
                    break;
                }
            }
        }
        // Empty when no line carries the marker.
        return ret;
    }
}
