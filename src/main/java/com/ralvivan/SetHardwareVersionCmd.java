package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

@Deprecated
class SetHardwareVersionCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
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
        if (param == null || !param.containsKey("key_param_dev_info_hardware_version")) {
            throw new RuntimeException("参数为空或没有oui地址");
        }
        String hardwareVersion = (String) param.get("key_param_dev_info_hardware_version");
        cmd = String.format("mdm setpv InternetGatewayDevice.DeviceInfo.HardwareVersion %s", hardwareVersion);
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
    }
}
