/*
 * Sends the fixed "getregState" query and hands the reply to OnuCmdUtil.parseRegisterProgress. The
 * parameter map is ignored. No wait time is set, so the command keeps whatever default BeanOnuCmd
 * gives it.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取acs注册状态
 */
class GetAcsRegisteCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_ACS_REGISTE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_ACS_REGISTE.toString());
            cmd.setCmdAttr(196609);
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
        return "getregState";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        return OnuCmdUtil.parseRegisterProgress(rsp);
    }
}
