/*
 * Tells the device to save its database by sending a fixed command text through the shared command
 * manager. The manager calls this handler back to build that text and to parse the reply with the
 * general response parser. The wait time is 17000, a null manager sends nothing, and a failed send
 * is rethrown with the command name.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SaveDbCommand2 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_SET_SAVE_DB.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_SET_SAVE_DB.toString());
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
        return "sendcmd 1 DB save";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return ResponseParser.parseGeneralResponse(response);
    }
}
