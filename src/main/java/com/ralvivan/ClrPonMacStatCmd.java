/*
 * Sends the E_CLR_PON_MAC_STAT command through an OnuCmdManager, registering this handler as both
 * the command builder and the response parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class ClrPonMacStatCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager makes execute do nothing. A send failure is rethrown as a plain Exception
        // whose message ends in ":" plus the command name, keeping the original only as text.
        if (null != cmdManager) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.E_CLR_PON_MAC_STAT.ordinal());
            cmd.setCmdName(OnuCmdId3.E_CLR_PON_MAC_STAT.toString());
            cmd.setCmdAttr(131330);
            // Wait time works out to 17000.
            cmd.setWaitTime(1000 * 17);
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
        return null;
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        return null;
    }

}
