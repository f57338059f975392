/*
 * Builds the shell command that gives one WAN a static IPv4 address, mask, gateway and DNS
 * servers, and registers it as a prompt command. buildCommand checks the addresses before it
 * builds any text, and the reply's success flag becomes Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.Wan.NetInfo;
import com.ralvivan.support.util.IpAddressUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;

class WanStaticIpModify implements OnuConfigValues {
	@Override
	public String buildCommand(Object... args) {
		final Wan wan = (Wan) CommandUtils.requireParams(1, args)[0];
		if (wan == null) {
			throw new IllegalStateException();
		}

		final String indexNum = wan.getIndex();
		final NetInfo netInfo = wan.getNetInfo();
		final String ip = netInfo.getIp();
		final String mask = netInfo.getMask();
		// The gateway is read from the field directly, while the other values come through
		// getters.
		final String gateway = netInfo.gateway;
		final String dns = netInfo.getDns1();
		final String dns2 = netInfo.getDns2();

		// The IP, mask, gateway and primary DNS must all pass the IPv4 check or
		// InvalidParameterException is thrown; the secondary DNS is not checked.
		if (!IpAddressUtils.isIpv4Address(ip) || !IpAddressUtils.isIpv4Address(mask) || !IpAddressUtils.isIpv4Address(gateway) || !IpAddressUtils.isIpv4Address(dns)) {
			throw new InvalidParameterException("ip config is invalided");
		}

		final String secondarydns = TextUtils.isEmpty(dns2) ? "" : "secondarydns " + shellQuote(dns2);

		final String cmd = String
				.format("prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s %s ",
						wan.getIndex(), shellQuote(ip), shellQuote(mask), shellQuote(gateway), shellQuote(dns),
						secondarydns);

		return (cmd);
	}

	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	@Override
	public void setManager(CommandManager cm) {
		if(cm==null){
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_MODI_WAN_STATICIP.ordinal();
		c.name = CommandId.EG_MODI_WAN_STATICIP.toString();
		c.retryCount = 3 << 16;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		final boolean b = (Boolean) ResultParser.checkResult(value);
		return (V) (b ? ErrorNO.SUCCESS : ErrorNO.FAIL);
	}
}
