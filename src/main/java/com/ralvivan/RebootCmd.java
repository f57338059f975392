package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class RebootCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_REBOOT.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_REBOOT.toString());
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
        return "reboot";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return null;
    }
}
