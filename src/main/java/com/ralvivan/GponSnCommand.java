package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * Reads the GPON SN. Empty output, or output with no "Param value=" line, throws ParseException.
 */
class GponSnCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_GET_GPON_SN.ordinal();
            shellCommand.name = OnuCommand.G_GET_GPON_SN.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.timeout = 17000;
            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName";

    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (!TextUtils.isEmpty(result)) {
            String[] line = result.split("\r\n");
            for (String s : line) {
                if (!TextUtils.isEmpty(s) && s.contains("Param value=")) {
                    // The first matching line wins, and its value is returned as is, even if
                    // empty.
                    String value = OnuCommandUtil.splitValue(s, "=");
                    return (V) value;
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
