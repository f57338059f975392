/*
 * Registers a heartbeat prompt command that sends only a carriage return. It judges the reply with
 * ResultParser.checkResult and maps no reply at all to false.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class HeartbeatCommand2 implements OnuConfigValues {
    @Override
    public String buildCommand(Object... args) {
        return "\r";
    }

    @Override
    public void setManager(CommandManager cm) {
    	if (cm == null) {
			return;
		}
    	AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_HEARTBEAT.ordinal();
		c.name = CommandId.EG_HEARTBEAT.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);

    }

    @Override
    public <V> V getValue(String value) throws ParseException {
        // A null or empty reply gives Boolean.FALSE without calling the parser, so a silent prompt
        // does not raise ParseException; any other text goes to ResultParser.checkResult.
        return TextUtils.isEmpty(value) ? (V) Boolean.FALSE : ResultParser.checkResult(value);
    }

	
}
