/*
 * Registers a prompt command that sends "tcapi save" and passes the reply text straight to
 * ResultParser.checkResult for the result.
 */
package com.ralvivan;

import java.text.ParseException;

class SaveDbCommand implements OnuConfigValues {
	

	@Override
	public void setManager(CommandManager cm) {
		if(cm==null){
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_SET_SAVE_DB.ordinal();
		c.name = CommandId.EG_SET_SAVE_DB.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
		
	}

	@Override
	public String buildCommand(Object... args) {
		return "tcapi save";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return ResultParser.checkResult(value);
	}
}
