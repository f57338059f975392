/*
 * Registers the device with a remote management server by sending one command line through the
 * shared command manager. execute sets this handler as both the text builder and the reply parser
 * of a single command object, so the manager can call back into buildCommand and parseResponse.
 * buildCommand needs both the loid and password keys in the map and rejects a value holding
 * whitespace or control characters. A null manager sends nothing.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class AcsRegisterCommand2 implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_SET_ACS_REGISTE.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_SET_ACS_REGISTE.toString());
            cmd.setCmdAttr(197122);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // A failed send is rethrown as a plain Exception whose message is the original
                // exception text, a colon and the command name, so the caller can tell which
                // command failed.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        String cmd;
        if (params == null || !params.containsKey("key_param_epon_loid") || !params.containsKey("key_param_onu_loid_pwd")) {
            throw new RuntimeException("参数为空或没有loid/pwd");
        }
        String loid = checkArg((String) params.get("key_param_epon_loid"));
        String pwd = checkArg((String) params.get("key_param_onu_loid_pwd"));
        // An empty password drops the last argument: loid "abc" with pwd "" gives "sendcmd 71
        // othertest tr069test regist abc".
        if (pwd.isEmpty()) {
            cmd = String.format("sendcmd 71 othertest tr069test regist %s", loid);
        } else {
            cmd = String.format("sendcmd 71 othertest tr069test regist %s %s", loid, pwd);
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return ResponseParser.parseSetResponse(response);
    }

    /**
     * Each character is checked so that a space, tab or control character fails before it can
     * split the command line; a null value is returned unchanged.
     */
    private static String checkArg(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                    throw new RuntimeException("loid/pwd包含非法字符");
                }
            }
        }
        return value;
    }
}
