package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetManufacturerCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_SET_CPE_MANUFACTURER.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_SET_CPE_MANUFACTURER.toString());
            cmdObject.setCmdAttr(197122);
            cmdObject.setWaitTime(17 * 1000);
            cmdObject.setCmdComb(this);
            cmdObject.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmdObject);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmdObject.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        String cmd;
        cmd = String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Manufacturer VENDOR");
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
    }
}
