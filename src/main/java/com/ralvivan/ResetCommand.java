/*
 * Registers a prompt command that restores default settings and reports success only when the
 * reply contains the expected confirmation text.
 */
package com.ralvivan;

import java.text.ParseException;

	class ResetCommand implements OnuConfigValues {

		ResetCommand() {
		}

		@Override
		public void setManager(CommandManager cm) {
			if(cm==null){
				return;
			}
			AbstractCommand c = new PromptCommand();
			c.index = CommandId.EG_RESET.ordinal();
			c.name = CommandId.EG_RESET.toString();
			c.retryCount = (3) << 16;
			// This command uses a timeout of 15000, while the other commands here use 17000.
			c.timeout = 15000;
			c.parser = this;
			cm.addCommand(c);

		}

		@SuppressWarnings("unchecked")
		@Override
		public <V> V getValue(String value) throws ParseException {
			// The result is whatever ResultParser.matchResult returns for the phrase "restore
			// default success", cast to the caller's type.
			return (V) ResultParser
					.matchResult(value, "restore default success");
		}

		@Override
		public String buildCommand(Object... args) {
			return "prolinecmd restore default";
		}
	}
