package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.ParseException;

/**
 * 获取光模块收发光功率 (DDMI)
 */
class GetOpticalPowerCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_DDMI1.ordinal();
            cmd.name = CommandId.EG_GET_DDMI1.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "ponmgr system get ddmi";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        OpticalPower power = new OpticalPower();
        for (String line : result.split("\r\n")) {
            if (line.contains("rxPower:")) {
                power.setRxPower(CommandUtils.parseValue(line.substring(line.indexOf(":") + 1)));
            } else if (line.contains("txPower:")) {
                power.setTxPower(CommandUtils.parseValue(line.substring(line.indexOf(":") + 1)));
            }
        }
        return (V) power;
    }
}
