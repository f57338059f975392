/*
 * Registers a shell command that reads the laser voltage and returns it in volts as a string with
 * three decimals. The command uses a 17 * 1000 timeout and this object as parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;

class VoltageCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_VOLTAGE.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_VOLTAGE.toString();
            tmpCmd.retryCount = 196608;
            tmpCmd.timeout = 17 * 1000;
            tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "laser voltage --read";
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
		String e;
// 电压，单位 mV，换算为 V

		if (!TextUtils.isEmpty(cmdstr)) {
			String[] line = cmdstr.split("\r\n");
			for (String l : line) {
				if (!TextUtils.isEmpty(l) && l.contains("mV")) {
                    // Only the first line containing "mV" is used. If extractNumber yields "3300",
                    // then 3300 / 1000 = 3.3, which formats as "3.300", and 500 formats as
                    // "0.500". A non-numeric extract throws NumberFormatException rather than
                    // ParseException.
                    float v2 = Float.parseFloat(OnuCommandUtil.extractNumber(l))/1000f;
                    String data = new DecimalFormat("##0.000")
                            .format(v2);
					return (V) data;
				}
			}
		}

		e = "命令没有返回";
		throw new ParseException(e, 0);
	}

}
