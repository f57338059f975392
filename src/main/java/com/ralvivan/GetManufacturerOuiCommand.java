package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * 获取厂商OUI
 */
class GetManufacturerOuiCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal();
            cmd.name = CommandId.EG_GET_CPE_MANUFACTUREROUI.toString();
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
        for (String line : result.split("\r\n")) {
            if (line.contains("ManufacturerOUI=")) {
                return (V) ResultParser.getValueAfter(line, "=");
            }
        }
        throw new ParseException("没有厂商OUI", 0);
    }
}
