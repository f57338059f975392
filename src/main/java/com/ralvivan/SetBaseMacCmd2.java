/*
 * Sets the ONU's base MAC from a value the caller supplies. execute queues a BeanOnuCmd with the
 * E_SET_BASE_MAC id, a 17 second wait, and this handler as combiner and parser. buildCommand reads
 * key_param_epon_mac, normalises it through OnuCmdUtil.toBaseMac and formats a "sys mac ... -n"
 * line. CmdResultParser.parseSuccess judges the reply.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetBaseMacCmd2 implements CmdHandler {
    private static final String tag = SetBaseMacCmd2.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager onuCmdManager) throws Exception {
        if (onuCmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.E_SET_BASE_MAC.ordinal());
            cmd.setCmdName(OnuCmdId2.E_SET_BASE_MAC.toString());
            cmd.setCmdAttr(0x30202);
            cmd.setWaitTime(17*1000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                onuCmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        String macAddress;
        // A missing map or key is logged and thrown as a RuntimeException. A key that maps to null
        // passes this check and then fails on toString below with NullPointerException.
        if (param == null || !param.containsKey("key_param_epon_mac")) {
            LogUtil.debug(tag, "参数为空");
            throw new RuntimeException("参数为空");
        }
        macAddress = param.get("key_param_epon_mac").toString();
        String strMac = OnuCmdUtil.toBaseMac(macAddress);
        // Colons are stripped, so a colon-separated form of six hex pairs becomes one
        // twelve-character string.
        String mac = strMac.replace(":", "");
        return String.format("sys mac %s -n", mac);
    }

    @Override
    public HashMap<String, Object> parseResponse(String orgin) throws ParseException {
        return CmdResultParser.parseSuccess(orgin);
    }
}
