/*
 * Reads the supply voltage reported for the laser and returns it formatted in volts under
 * key_param_supply_voltage. execute sends this handler with a 17000 wait time and no exception
 * wrapping. parseResponse converts the first mV reading it finds.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class VoltageCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager)
            throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_VOLTAGE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_VOLTAGE
                    .toString());
            cmd.setCmdAttr(196865);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            // Send errors propagate as thrown, with no command name added.
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> sparams) {
        return "laser voltage --read";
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
                // Only the first non-empty line containing mV is converted; with none the map is
                // empty.
                if (l.contains("mV")) {
                    // millivolts to volts
                    float voltage = Float.parseFloat(
                            OnuCmdUtil.splitValue(l, "=").replace("mV", "").trim()) / 1000.0F;
                    // A reading of 3300 mV becomes 3.3F and formats as 3.300 V, always with three
                    // decimals and at least one integer digit.
                    DecimalFormat df = new DecimalFormat("##0.000 V");
                    String finalResult = df.format(voltage);
                    result.put("key_param_supply_voltage",
                            finalResult);
                    break;
                }
            }
        }
        return result;
    }

}
