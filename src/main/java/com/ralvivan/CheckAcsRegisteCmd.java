/*
 * Reads the device's user status parameter. execute sends a BeanOnuCmd with this handler as
 * builder and parser. buildCommand ignores its parameters and returns a fixed getpv query.
 * parseResponse pulls the status from the first line that carries a parameter value.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认acs是否注册
 */
class CheckAcsRegisteCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_CHECK_ACS_REGISTE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_CHECK_ACS_REGISTE.toString());
            cmd.setCmdAttr(196609);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // Unlike most commands here, a send failure propagates exactly as sendCmd throws it,
            // without the command name appended.
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Status";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(rsp)) {
            // A null or empty reply is rejected at offset 0 instead of yielding an empty map.
            throw new ParseException("命令没有返回", 0);
        }
        // Only CRLF separates lines, so a reply that uses bare LF stays as one string; it still
        // matches if it contains the marker anywhere.
        String[] array = rsp.split("\r\n");
        for (String str : array) {
            if (!TextUtils.isEmpty(str)) {
                if (str.contains("Param value=")) {
                    ret.put("key_param_onu_register_user_status", OnuCmdUtil.parseStatusValue(str));
                    // The first matching line wins and later lines are ignored.
                    break;
                }
            }
        }
        // If no line matches, the map comes back empty rather than raising an error.
        return ret;
    }

}
