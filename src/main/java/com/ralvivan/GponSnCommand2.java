/*
 * Reads the GPON serial number from the device. execute queues a BeanOnuCmd for G_GET_GPON_SN with
 * this object as comb and parser, and buildCommand returns a fixed mdm getpv query. parseResponse
 * takes the value from the first "Param value=" line and splits a 12-character result into
 * key_param_gpon_sn_prefix and key_param_gpon_sn.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 得到gpon sn号的处理
 * */
class GponSnCommand2 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.G_GET_GPON_SN.ordinal());
            cmd.setCmdName(OnuCmdId.G_GET_GPON_SN.toString());
            cmd.setCmdAttr(66049);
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
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        String sn;
        // An empty or null reply is a ParseException at offset 0.
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = cmd.split("\r\n");
        for (String l : lines) {
            if (!TextUtils.isEmpty(l)) {
                // Only the first "Param value=" line is examined. The loop breaks after it even
                // when the value is rejected by the length check.
                if (l.contains("Param value=")) {
                    sn = OnuCmdUtil.splitValue(l, "=");
                    // 12位sn：前4位为厂商前缀，其余为序号
                    if (sn.length() == 12) {
                        ret.put("key_param_gpon_sn_prefix", sn.substring(0, 4));
                        ret.put("key_param_gpon_sn", sn.substring(4));
                    }
                    break;
                }
            }
        }

        return ret;
    }
}
