/*
 * Builds and sends the ONU command that sets the LAN binding mode. execute creates a BeanOnuCmd,
 * registers this object as both its combiner and its parser, and passes it to the manager.
 * buildCommand turns a WanType parameter into command text, and parseResponse reads the reply as a
 * set response.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetLanModeCommand2 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager sends nothing and raises no error.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_SET_LANMODE.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_SET_LANMODE.toString());
            cmd.setCmdAttr(197122);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The new exception keeps the original's text plus the command name, not the
                // original exception as its cause.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        String cmd = "";
        if (params == null || !params.containsKey("key_param_lan_mode")) {
            throw new RuntimeException("参数为空或没有LAN模式");
        }
        // A non-WanType value throws ClassCastException here; a null value fails at the switch.
        ConstOnu.WanType lanMode = (ConstOnu.WanType) params.get("key_param_lan_mode");
        // For example, IPTV yields "setbindmode 2". UNKNOWN throws, and any other constant returns
        // the empty string.
        switch (lanMode) {
            case INTERNET:
                cmd = String.format("sendcmd 71 wancdbg setbindmode 1");
                break;
            case IPTV:
                cmd = String.format("sendcmd 71 wancdbg setbindmode 2");
                break;
            case NONE:
                cmd = String.format("sendcmd 71 wancdbg setbindmode 0");
                break;
            case UNKNOWN:
                throw new RuntimeException("参数不应为UNKNOWN");
            default:
                break;
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return ResponseParser.parseSetResponse(response);
    }
}
