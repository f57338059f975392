/*
 * Reads monitoring values (temperature, supply voltage, bias current, tx and rx power) with a
 * ponmgr query. Each matching reply line becomes display text with its unit attached.
 * parseResponse fills only the keys whose lines appear, so callers must tolerate missing entries.
 * execute appends the command name to any send failure.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetDdmiCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_DDMI.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_DDMI.toString());
            cmd.setCmdAttr(0x00030101);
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
        return "ponmgr system get ddmi";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Lines are not trimmed, but every check uses contains, so leading spaces don't matter. A
        // line matches the first label it contains, in the order tested below.
        String[] value = res.split("\r\n");
        for (String val : value) {
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            if (val.contains("temperature:")) {
                // Appends the unit to the raw value text without parsing it; for example, 45
                // becomes 45°c.
                ret.put("key_param_trans_temperature", CmdResultParser.parseValue(val) + "°c");
            } else if (val.contains("supplyVoltage:")) {
                // reported in millivolts
                float v = Float.parseFloat(CmdResultParser.parseValue(val)) / 1000;
                // Formats with exactly three decimals, so 3300 becomes 3.300 V. A non-numeric
                // value throws NumberFormatException, not ParseException.
                String voltageText = new DecimalFormat("##0.000 V").format(v);
                ret.put("key_param_supply_voltage", voltageText);
            } else if (val.contains("txBiasCurrent:")) {
                // Like temperature, the raw value text gets a unit suffix, here mA.
                ret.put("key_param_bias_current", CmdResultParser.parseValue(val) + "mA");
            } else if (val.contains("txPower:")) {
                String valueTx = CmdResultParser.parseValue(val);
                float f = Float.parseFloat(valueTx);
                // A reading of exactly 0 is shown as -- dBm instead of 0.000 dBm. Other readings
                // keep three decimals; for example, -20.5 becomes -20.500 dBm.
                if (f == 0) {
                    valueTx = "-- dBm";
                } else {
                    valueTx = new DecimalFormat("##0.000 dBm").format(f);
                }
                ret.put("key_param_tx_power", valueTx);
            } else if (val.contains("rxPower:")) {
                String valueRx = CmdResultParser.parseValue(val);
                float f = Float.parseFloat(valueRx);
                // Same zero handling as txPower above.
                if (f == 0) {
                    valueRx = "-- dBm";
                } else {
                    valueRx = new DecimalFormat("##0.000 dBm").format(f);
                }
                ret.put("key_param_rx_power", valueRx);
            }
        }
        return ret;
    }

}
