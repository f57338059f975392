package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetManufacturerOuiCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_SET_CPE_MANUFACTUREROUI.toString());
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
        if (param == null || !param.containsKey("key_param_cpe_oui")) {
            throw new RuntimeException("参数为空或没有oui地址");
        }
        String oui = (String) param.get("key_param_cpe_oui");
        oui = "001A06";
        cmd = String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ManufacturerOUI %s", oui);
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
    }
}
