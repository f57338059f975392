package com.ralvivan;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Runs "laser power --rxread" and turns the first line mentioning dBm into a string with three
 * decimals. When the reading contains "inf" or "-40", the string is "NA" instead. setManager
 * registers this parser with a 17000 timeout.
 */
class LaserRxCommand implements OnuConfigValues {


    @Override
    public <V> V getValue(String data) throws ParseException {
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);

        String[] linesArr = data.split("\r\n");
        if (linesArr.length > 0) {
            for (String line : linesArr) {
                if (line.contains("dBm")) {
                    String value = null;
                    // This is a substring test, so a reading such as "-40.2" also becomes "NA".
                    if (line.contains("inf") || line.contains("-40")) {
                        value = "NA";
                    } else {
                        String dbm = CommandUtils.parseValue(line);
                        // A value that is not numeric throws NumberFormatException here, not
                        // ParseException.
                        float dbmValue = Float.parseFloat(dbm);
                        // For example, a parsed "-18.5" is formatted as "-18.500". The digit
                        // symbols follow the default locale.
                        value = new DecimalFormat("##0.000").format(dbmValue);
                    }
                    return (V) value;
                }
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
        cmd.index = OnuCommand.EG_GET_LASER_RX.ordinal();
        cmd.name = OnuCommand.EG_GET_LASER_RX.toString();
        cmd.retryCount = 3 << 16;
        cmd.timeout = 17000;
        cmd.parser = this;
        manager.addCommand(cmd);

    }

    @Override
    public String buildCommand(Object... value) {
        return "laser power --rxread";
    }
}
