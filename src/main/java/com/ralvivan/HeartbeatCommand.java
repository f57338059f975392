/*
 * Sends a lone carriage return as a heartbeat and reports what OnuCommandUtil.parsePrompt makes of
 * the device's reply.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class HeartbeatCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_HEARTBEAT.ordinal();
			tmpCmd.name = OnuCommand.EG_HEARTBEAT.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "\r";
	}

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getValue(String cmdstr) throws ParseException {
        if(TextUtils.isEmpty(cmdstr)){
            return (V) Boolean.FALSE;
        }
        return (V) OnuCommandUtil.parsePrompt(cmdstr);
	}
}
