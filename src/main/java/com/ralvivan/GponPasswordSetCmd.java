package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GponPasswordSetCmd implements CmdHandler {
    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.G_SET_GPON_PASSWORD.ordinal());
        cmd.setCmdName(OnuCmdId2.G_SET_GPON_PASSWORD.toString());
        cmd.setCmdAttr(66050);
        cmd.setWaitTime(17000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mOnuCmdManager.sendCmd(cmd);
        } catch (Exception e1) {
            throw new Exception(e1.toString() + ":" + cmd.getCmdName());
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        // param must not be null. A missing key is treated the same as an empty password.
        String passwd = (String) param.get("key_param_gpon_sn_pwd");
        // An empty password is sent as a pair of double quotes so the argument is still there:
        // prolinecmd xponpwd set "".
        if (TextUtils.isEmpty(passwd)) {
            passwd = "\"\"";
        } else {
            passwd = shellQuote(passwd);
        }
        return String.format("prolinecmd xponpwd set %s", passwd);
    }

    /**
     * Single-quotes the value and turns each embedded quote into '\''. For example, a'b becomes
     * 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }

        String lines[] = cmd.split("\r\n");
        for (String l : lines) {
            // Any line containing "writeflash:" counts as success. A reply without one is returned
            // as a failure, not thrown.
            if (!TextUtils.isEmpty(l) && l.contains("writeflash:")) {
                return CmdResultParser.successResult();
            }
        }

        return CmdResultParser.failResult();
    }
}
