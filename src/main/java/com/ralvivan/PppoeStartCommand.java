/*
 * Starts a simulated PPPoE dial on the device using a user name, password and MAC address from the
 * parameter map. execute passes this handler to the command manager as builder and parser with a
 * wait time of 17000. buildCommand formats the three values into one command line. A missing map
 * or key, or a value holding whitespace or control characters, is logged and raised as a
 * RuntimeException.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class PppoeStartCommand implements CmdHandler {
    private static final String TAG = PppoeStartCommand.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_PPPOE_START.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_PPPOE_START.toString());
            cmd.setCmdAttr(197122);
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

        if (params == null) {
            LogUtil.error(TAG, "没有找到设置的PPPOE仿真参数");
            throw new RuntimeException("没有找到设置的PPPOE仿真参数");
        } else {
            // Only the presence of each key is checked here; the characters of the values are
            // checked below.
            if (!params.containsKey("key_param_pppoe_simu_user")) {
                LogUtil.error(TAG, "没有找到设置的PPPOE仿真参数");
                throw new RuntimeException("没有找到设置的PPPOE仿真参数");
            }
            if (!params.containsKey("key_param_pppoe_simu_pwd")) {
                LogUtil.error(TAG, "没有找到设置的PPPOE仿真参数");
                throw new RuntimeException("没有找到设置的PPPOE仿真参数");
            }
            if (!params.containsKey("key_param_pppoe_simu_mac")) {
                LogUtil.error(TAG, "没有找到设置的PPPOE仿真参数");
                throw new RuntimeException("没有找到设置的PPPOE仿真参数");
            }

            String user = checkArg((String) params.get("key_param_pppoe_simu_user"));
            String pwd = checkArg((String) params.get("key_param_pppoe_simu_pwd"));
            String mac = checkArg((String) params.get("key_param_pppoe_simu_mac"));
            // For user "u1", pwd "p1" and mac "001122334455" the result is "sendcmd 71 wancdbg
            // pppoeSimuStart 0 0 0 0 u1 p1 001122334455"; the four zeros are fixed.
            return String.format("sendcmd 71 wancdbg pppoeSimuStart 0 0 0 0 %s %s %s", user, pwd, mac);
        }
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return null;
    }

    /**
     * Rejecting whitespace keeps each value a single argument, since a space inside one would
     * shift the fields after it.
     */
    private static String checkArg(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                    LogUtil.error(TAG, "PPPOE仿真参数包含非法字符");
                    throw new RuntimeException("PPPOE仿真参数包含非法字符");
                }
            }
        }
        return value;
    }
}
