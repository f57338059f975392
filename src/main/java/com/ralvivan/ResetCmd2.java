/*
 * Restores the ONU's default configuration with "prolinecmd restore default". The command is
 * queued with a 15 second wait and with this handler as combiner and parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class ResetCmd2 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager onuCmdManager) throws Exception {
        if (onuCmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_RESET.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_RESET.toString());
            cmd.setCmdAttr(0x30002);
            cmd.setWaitTime(15 * 1000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // Unlike the sibling handlers, this call has no try block, so exceptions from sendCmd
            // propagate unchanged, without the command name appended.
            onuCmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "prolinecmd restore default";
    }

    @Override
    public HashMap<String, Object> parseResponse(String orgin) throws ParseException {
        // parseResult judges the raw reply against the expected shutdown text.
        return CmdResultParser.parseResult(orgin, "The system is going down NOW");
    }
}
