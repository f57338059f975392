/*
 * Registers a command that shows the first VoIP basic entry and copies the port enable flag and
 * the SIP name, password and display name into a new VoIP bean. Lines without a known key are
 * skipped, and a key that appears twice keeps the later value.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipBasicQuery implements OnuConfigValues {
	// Enable=Yes
	// SIPAuthenticationName=<value>
	// SIPPassword=<value>
	// SIPDisplayName=<value>

	@Override
	public String buildCommand(Object... args) {
		return "tcapi show VoIPBasic_Entry0";
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_VOIPBASICENTRY0.ordinal();
		c.name = CommandId.EG_GET_VOIPBASICENTRY0.toString();
		// 3 * 0x10000 is the same value that other commands write as 3 << 16.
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

			if (TextUtils.isEmpty(c))
				continue;

			// A line such as "SIPEnable=Yes" also contains "Enable", so it is excluded here;
			// without that check it would overwrite the port enable flag.
			if (c.contains("Enable") && !c.contains("SIPEnable")) {
				// The flag is true whenever the value contains "Yes", so "Enable=Yes" gives true
				// and "Enable=No" gives false.
				v.setVoIPBasicPortEnable(ResultParser.valueAfter(c, "=").contains("Yes"));
			} else if (c.contains("SIPAuthenticationName")) {
				v.setVoIPBasicSIPAuthenticationName(ResultParser.valueAfter(c, "="));
			} else if (c.contains("SIPPassword")) {
				v.setVoIPBasicSIPPassword(ResultParser.valueAfter(c, "="));
			} else if (c.contains("SIPDisplayName")) {
				v.setVoIPBasicSIPDisplayName(ResultParser.valueAfter(c, "="));
			}

		}

		return (V) v;
	}

}
