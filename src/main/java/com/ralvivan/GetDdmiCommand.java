package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.ParseException;

/**
 * 获取光模块温度、电压、偏置电流 (DDMI)
 */
class GetDdmiCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_DDMI2.ordinal();
            cmd.name = CommandId.EG_GET_DDMI2.toString();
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
        OtherStatistics statistics = new OtherStatistics();
        for (String line : result.split("\r\n")) {
            String value = CommandUtils.parseValue(line.substring(line.indexOf(":") + 1));
            if (line.contains("temperature:")) {
                statistics.setTemperature(value);
            } else if (line.contains("supplyVoltage:")) {
                statistics.setVoltage(value);
            } else if (line.contains("txBiasCurrent:")) {
                statistics.setBias(value);
            }
        }
        return (V) statistics;
    }
}
