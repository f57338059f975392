/*
 * Sends the fixed "ctwan resetstats" command, ignoring the parameter map, and judges the reply
 * with OnuCmdUtil.parseSuccess. execute registers this handler as both builder and parser before
 * handing the command to the manager.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 重置pon口数据
 */
class ResetPonStatsCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_CLR_PON_STAT.ordinal());
            cmd.setCmdName(OnuCmdId.EG_CLR_PON_STAT.toString());
            cmd.setCmdAttr(131330);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The rethrown message is the original exception's text, then ':' and the command
                // name.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "ctwan resetstats";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        return OnuCmdUtil.parseSuccess(rsp);
    }
}
