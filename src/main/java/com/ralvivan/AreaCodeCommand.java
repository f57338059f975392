/*
 * Reads the province parameter with mdm getpv and classifies it as an AreaCode: an empty value
 * means NONE, YUNNAN matched in any letter case means YUNNAN, and anything else means COMMON.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class AreaCodeCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager manager) {
		if (manager != null) {
			AbstractCommand cmd = new ShellCommand();
			cmd.index = OnuCommand.EG_GET_AREA_CODE.ordinal();
			cmd.name = OnuCommand.EG_GET_AREA_CODE.toString();
			cmd.retryCount = 196608;
			cmd.timeout = 17000;
			cmd.parser = this;
			manager.addCommand(cmd);
		}
	}

	@Override
	public String buildCommand(Object... args) {
		return "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
	}

	@Override
	public <V> V getValue(String cmd) throws ParseException {

		if (!TextUtils.isEmpty(cmd)) {

			String[] split = cmd.split("\r\n");

			for (String str : split) {

				// Matches "Param value" without the equals sign. Only the first such line is
				// examined, because every branch below returns.
				if (!TextUtils.isEmpty(str) && str.contains("Param value")) {

					String ret = OnuCommandUtil.splitValue(str, "=");

					if (TextUtils.isEmpty(ret)) {
						return (V) WanConfigFactory.AreaCode.NONE;
					}

					// The comparison uses AreaCode.YUNNAN.toString() and ignores case. Every other
					// non-empty value maps to COMMON.
					if (WanConfigFactory.AreaCode.YUNNAN.toString().equalsIgnoreCase(ret)) {
						return (V) WanConfigFactory.AreaCode.YUNNAN;
					}

					return (V) WanConfigFactory.AreaCode.COMMON;

				}

			}
		}

		throw new ParseException("命令没有返回", 0);
	}

}
