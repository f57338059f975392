/*
 * Stops a simulated PPPoE dial by sending a fixed command text through the shared command manager,
 * with this handler as builder and parser and a wait time of 17000. buildCommand ignores its
 * parameter map. A null manager sends nothing, and a send failure is rethrown with the command
 * name appended.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class PppoeStopCommand implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_PPPOE_STOP.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_PPPOE_STOP.toString());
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
    public String buildCommand(Map<String, Object> params) {
        return "sendcmd 71 wancdbg pppoeSimuStop 0";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return null;
    }
}
