/*
 * Requests the ONU's GPON password through the command manager and reads it from the reply: this
 * handler supplies both the fixed query text and the parser, and the manager sends the query and
 * passes the raw reply back for parsing.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 得到gpon sn密码的处理
 * */
class GponPasswordCommand2 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager sends nothing and raises no error.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.G_GET_GPON_PASSWORD.ordinal());
            cmd.setCmdName(OnuCmdId.G_GET_GPON_PASSWORD.toString());
            cmd.setCmdAttr(66049);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The rethrown exception carries only the text of the original plus the command
                // name, not the original as its cause.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        // The params are ignored, so every call returns the same query.
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Password";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Only the first non-empty line containing "Param value=" is used; with no such line the
        // map stays empty.
        String[] lines = cmd.split("\r\n");
        for (String l : lines) {
            if (!TextUtils.isEmpty(l)) {
                if (l.contains("Param value=")) {
                    String password = OnuCmdUtil.splitValue(l, "=");
                    // A value equal to "EMPTY_STRI", ignoring case, is stored as an empty string.
                    if ("EMPTY_STRI".equalsIgnoreCase(password)) {
                        password = "";
                    }
                    ret.put("key_param_gpon_sn_pwd", password);
                    break;
                }
            }
        }
        return ret;
    }
}
