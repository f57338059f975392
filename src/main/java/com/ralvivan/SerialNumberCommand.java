package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Reads InternetGatewayDevice.DeviceInfo.SerialNumber with mdm getpv. setManager registers a
 * ShellCommand whose parser is this object, and getValue returns the text split at "=" from the
 * first "Param value" line.
 */
class SerialNumberCommand implements OnuConfigValues {


    @Override
    public <V> V getValue(String data) throws ParseException {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);

        String[] linesArr = data.split("\r\n");
        for (String line : linesArr) {
            // The first non-empty matching line wins. If none matches, the ParseException after
            // the loop is thrown.
            if (!TextUtils.isEmpty(line))
                if (line.contains("Param value")) {
                    return (V) OnuCommandUtil.splitValue(line, "=");
                }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public void setManager(CommandManager manager) {

        if (manager == null)
            return;
        AbstractCommand cmd;
        cmd = new ShellCommand();
        cmd.index = OnuCommand.EG_GET_CPE_SN.ordinal();
        cmd.name = OnuCommand.EG_GET_CPE_SN.toString();
        cmd.retryCount = 3 << 16;
        // The timeout is assigned explicitly here.
        cmd.timeout = 17000;
        cmd.parser = this;
        manager.addCommand(cmd);

    }

    @Override
    public String buildCommand(Object... value) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.SerialNumber";
    }

}
