/*
 * Reads the device's base MAC address. execute queues the E_GET_BASE_MAC command with this handler
 * as both its Comb and its Parser. buildCommand always returns the same fixed command, and
 * parseResponse stores what CmdResultParser.parseMac returns under key_param_epon_mac. Send
 * failures leave execute unwrapped, and a null manager makes it do nothing.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetBaseMacCmd2 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.E_GET_BASE_MAC.ordinal());
            cmd.setCmdName(OnuCmdId2.E_GET_BASE_MAC.toString());
            cmd.setCmdAttr(0x00020201);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "prolinecmd macshow";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        // An empty or null reply is rejected with a ParseException (message: command returned
        // nothing) at offset 0, so the caller never receives an empty map.
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        ret.put("key_param_epon_mac", CmdResultParser.parseMac(res));
        return ret;
    }

}
