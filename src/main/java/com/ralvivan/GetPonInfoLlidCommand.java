package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

/**
 * 获取ONU的LLID
 *
 */
class GetPonInfoLlidCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
	if (manager != null) {
	    AbstractCommand cmd=new ShellCommand();
	    cmd.index = OnuCommand.E_GET_PON_INFO_LLID.ordinal();
	    cmd.name = OnuCommand.E_GET_PON_INFO_LLID.toString();

	    cmd.retryCount = 131072;
	    cmd.parser = this;
	    manager.addCommand(cmd);
	}
    }

	@Override
	public String buildCommand(Object... params) {
		return "sh\r\neponctl llid 0\r\nexit";

	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		if (!TextUtils.isEmpty(value)) {
			String[] line = value.split("\r\n");
			for (String t : line) {
				if (!TextUtils.isEmpty(t)) {
					if (t.contains("llid:")) {
						String[] lr = t.split(" ");
						if (lr.length >= 2) {
							return (V) OnuCommandUtil.splitValue(lr[1], ":");
						}
					}
				}
			}
		}
		throw new ParseException("命令没有返回", 0);
	}

}
