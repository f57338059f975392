/*
 * Registers a command that shows the common H.248 settings and fills a VoIP bean with the device
 * ID, media gateway port, primary and standby controller addresses and ports, and the ephemeral
 * termination settings. Each line is matched by substrings, so the exclusion checks and the branch
 * order decide which field a line sets.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipH248CommonQuery implements OnuConfigValues {

	@Override
	public String buildCommand(Object... args) {

		return "tcapi show VoIPH248_Common";
	}

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_VOIPH248_COMMON.ordinal();
		c.name = CommandId.EG_GET_VOIPH248_COMMON.toString();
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

			// Excludes "DeviceIDType" lines, which would otherwise overwrite the device ID.
			if (c.contains("DeviceID") && !c.contains("DeviceIDType")) {
				v.setVoIPH248DeviceID(ResultParser.valueAfter(c, "="));
			} else if (c.contains("MediaGatewayPort")) {
				// Integer.parseInt throws NumberFormatException, not ParseException, if the value
				// is empty or not a number; the same holds for the other port and count fields.
				v.setVoIPH248MGPort(Integer.parseInt(ResultParser.valueAfter(c, "=")));
			} else if (c.contains("MediaGatewayControler") && !c.contains("SBMediaGatewayControler") && !c.contains("MediaGatewayControlerPort")) {
				v.setVoIPH248MGControler(ResultParser.valueAfter(c, "="));
			} else if (c.contains("MediaGatewayControlerPort") && !c.contains("SBMediaGatewayControlerPort")) {
				v.setVoIPH248MGControlerPort(Integer.parseInt(ResultParser.valueAfter(c, "=")));
			} else if (c.contains("SBMediaGatewayControler") && !c.contains("SBMediaGatewayControlerPort")) {
				v.setVoIPH248SBMGControler(ResultParser.valueAfter(c, "="));
			} else if (c.contains("SBMediaGatewayControlerPort")) {
				v.setVoIPH248SBMGControlerPort(Integer.parseInt(ResultParser.valueAfter(c, "=")));
			} else if (c.contains("EphemeralTermIDUniform")) {
				// Only the exact value "1" gives true; "0", "true" or a padded " 1" all give
				// false.
				v.setVoIPH248EphemeralTermIDUniform("1".equals(ResultParser.valueAfter(c, "=")) ? true : false);
			} else if (c.contains("EphemeralTermIDNum")) {
				v.setVoIPH248EphemeralTermIDNum(Integer.parseInt(ResultParser.valueAfter(c, "=")));
			}
		}
		return (V) v;
	}

}
