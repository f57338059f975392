package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * Runs "testmode" and maps its output to a SimulationMode. The first line containing "0" gives
 * INTERNET and the first containing "1" gives IPTV; output with neither also gives INTERNET.
 */
class SimulationModeCommand implements OnuConfigValues {


    @Override
    public <V> V getValue(String data) throws ParseException {
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);

        // This value is the default when no line mentions either digit.
        OnuConst.SimulationMode lanMode = OnuConst.SimulationMode.INTERNET;
        String[] linesArr = data.split("\r\n");
        if (linesArr.length > 0) {
            for (String line : linesArr) {
                // "0" is checked before "1" on each line, so a line such as "10" maps to INTERNET.
                if (line.contains("0")) {
                    lanMode = OnuConst.SimulationMode.INTERNET;
                    break;
                } else if (line.contains("1")) {
                    lanMode = OnuConst.SimulationMode.IPTV;
                    break;
                }
            }
        }

        // Non-empty output never raises ParseException here.
        return (V) lanMode;
    }

    @Override
    public void setManager(CommandManager manager) {

        if (manager == null)
            return;
        AbstractCommand cmd;


        cmd = new ShellCommand();
        cmd.index = OnuCommand.EG_GET_SIMULATION_MODE.ordinal();
        cmd.name = OnuCommand.EG_GET_SIMULATION_MODE.toString();
        cmd.retryCount = 3 << 16;

        cmd.parser = this;
        manager.addCommand(cmd);

    }

    @Override
    public String buildCommand(Object... value) {
        return "testmode";
    }
}
