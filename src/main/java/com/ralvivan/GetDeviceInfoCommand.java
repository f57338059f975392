package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/**
 * 获取设备信息中的运营商
 */
class GetDeviceInfoCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_DEVICE_INFO_OPERATOR.ordinal();
            cmd.name = CommandId.EG_GET_DEVICE_INFO_OPERATOR.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        for (String line : result.split("\r\n")) {
            if (line.contains("Manufacturer=")) {
                deviceInfo.operator = ResultParser.getValueAfter(line, "=");
            }
        }
        return (V) deviceInfo;
    }
}
