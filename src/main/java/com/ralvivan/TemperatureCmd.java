/*
 * Reads the optical transceiver temperature and returns it as display text under
 * key_param_trans_temperature. execute sends this handler as a BeanOnuCmd with a 17000 wait time.
 * Unlike the TR-069 getters, it lets sendCmd exceptions propagate unwrapped. parseResponse picks
 * the reading from the first line that contains a lowercase c.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class TemperatureCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_TEMPERATURE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_TEMPERATURE
                    .toString());
            cmd.setCmdAttr(196865);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // Not wrapped in try/catch, so any send exception reaches the caller unchanged and
            // without the command name.
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> sparams) {
        return "laser temperature --read";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res)
            throws ParseException {
        HashMap<String, Object> result = new HashMap<>();

        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        for (String l : line) {
            if (!TextUtils.isEmpty(l)) {
                // Any non-empty line containing a lowercase c qualifies, and only the first such
                // line is read.
                if (l.contains("c")) {
                    result.put("key_param_trans_temperature",
                            OnuCmdUtil.splitValue(l, "=").replace("c", "°c"));
                    break;
                }
            }
        }
        return result;
    }

}
