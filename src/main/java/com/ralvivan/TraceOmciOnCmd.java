/*
 * Sends a fixed OMCI trace-on console command. execute wraps EG_SET_TRACE_OMCI_ON in a BeanOnuCmd
 * with this object as both comb and parser, buildCommand returns constant text, and parseResponse
 * passes replies to ResponseParser.parseTraceResponse.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class TraceOmciOnCmd implements CmdHandler {


    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager skips the send entirely and raises nothing.
        if (cmdManager != null) {
            final BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_SET_TRACE_OMCI_ON.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_SET_TRACE_OMCI_ON.toString());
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

        // The params map is ignored, so null or empty input gives the same text.
        return "sendcmd 71 trace omci on";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return ResponseParser.parseTraceResponse(response);
    }
}
