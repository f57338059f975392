/*
 * Registers a command that shows the first H.248 entry and copies only its physical termination ID
 * into a new VoIP bean. All other fields of that bean keep their defaults.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipH248EntryQuery implements OnuConfigValues {

	@Override
	public String buildCommand(Object... args) {

		return "tcapi show VoIPH248_Entry0";
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_VOIPH248_ENTRY0.ordinal();
		c.name = CommandId.EG_GET_VOIPH248_ENTRY0.toString();
		c.retryCount = 3 * 0x10000;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		VoIP v = new VoIP();
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}

		final String[] divideCommands = value.split("\r\n");
		for (String c : divideCommands) {

			if (TextUtils.isEmpty(c)) {
				continue;
			}

			// If several lines contain the key, the last one wins.
			if (c.contains("PhysicalTermID")) {
				v.setVoIPH248PhysicalTermID(ResultParser.valueAfter(c, "="));
			}
		}
		return (V) v;
	}

}
