/*
 * Asks the ONU to reboot. execute queues a BeanOnuCmd with the EG_REBOOT id, a 17 second wait, and
 * this handler as combiner and parser. The command text is the plain "reboot".
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class RebootCmd2 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager onuCmdManager) throws Exception {
        if (onuCmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_REBOOT.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_REBOOT.toString());
            cmd.setCmdAttr(0x30002);
            cmd.setWaitTime(17*1000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                onuCmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // Rethrows with the original's text and the command name; the original exception
                // is not kept as the cause.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "reboot";
    }

    @Override
    public HashMap<String, Object> parseResponse(String orgin) throws ParseException {
        // No fields are parsed from the reply, and callers get null rather than an empty map.
        return null;
    }
}
