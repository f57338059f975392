/*
 * Sends a heartbeat command to the ONU. execute fills a BeanOnuCmd with the EG_HEARTBEAT id and
 * name, sets this handler as both its combiner and its parser, and passes it to the manager. The
 * command text is a bare carriage return, and the reply is handed to
 * CmdResultParser.parsePromptResult.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class HeartbeatCmd3 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager onuCmdManager) throws Exception {
        // A null manager makes the call do nothing and raise no error.
        if (onuCmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_HEARTBEAT.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_HEARTBEAT.toString());
            cmd.setCmdAttr(0x30000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                onuCmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The new Exception keeps only the original's text plus the command name; the
                // original is not attached as its cause.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "\r";
    }

    @Override
    public HashMap<String, Object> parseResponse(String orgin) throws ParseException {
        return CmdResultParser.parsePromptResult(orgin);
    }
}
