/*
 * Writes an EPON MAC address to the device. buildCommand takes the MAC from params under
 * "key_param_epon_mac", the key GetEponMacCmd fills, and appends it to fixed command text. execute
 * sends the handler with a wait time of 17000. parseResponse delegates to
 * ResponseParser.parseCommonResult.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetEponMacCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.E_SET_MAC.ordinal());
            cmd.setCmdName(OnuCmdId3.E_SET_MAC.toString());
            cmd.setCmdAttr(131586);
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
        // A null map or a missing key throws a RuntimeException before any command text is built.
        if (params == null || !params.containsKey("key_param_epon_mac")) {
            throw new RuntimeException("参数为空或没有mac地址");
        }

        String mac = (String) params.get("key_param_epon_mac");
        if (mac != null) {
            // The MAC becomes one space-separated argument of the command line. Any whitespace or
            // control character is therefore rejected, because it would split or break that
            // argument.
            for (int i = 0; i < mac.length(); i++) {
                char c = mac.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                    throw new RuntimeException("参数包含非法字符:mac");
                }
            }
        }
        // Example: "00:1A:2B:3C:4D:5E" gives "setmac 1 32769 00:1A:2B:3C:4D:5E".
        return String.format("setmac 1 32769 %s", mac);
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {

        return ResponseParser.parseCommonResult(response);
    }

}
