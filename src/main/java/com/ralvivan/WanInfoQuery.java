/*
 * Registers a command that shows WAN information and parses the multi-line reply into a list of
 * Wan beans, one per WanMode line. Each later line updates the most recent Wan, and isRoute
 * carries the mode of that WAN so that a WanIPType line can set its net model. The if/else chain
 * tests substrings, so the order of branches decides which key a line is taken as.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.NetModel;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.Wan.VlanModel;
import com.ralvivan.support.openapi.onu.bean.Wan.WanState;

import java.text.ParseException;
import java.util.ArrayList;

class WanInfoQuery implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm == null) {
			return;
		}
		AbstractCommand c = new PromptCommand();
		c.index = CommandId.EG_GET_WAN_INFO.ordinal();
		c.name = CommandId.EG_GET_WAN_INFO.toString();
		c.retryCount = 3 * 0x10000;
		c.timeout = 17000;
		c.parser = this;
		cm.addCommand(c);

	}

	@Override
	public String buildCommand(Object... args) {
		return "prolinecmd waninfo display";
	}

	@Override
	synchronized public <V> V getValue(String value) throws ParseException {
		// Reset only by each WanMode line, so a mode value that is neither Bridge nor Route keeps
		// the previous WAN's setting.
		boolean isRoute = false;
		ArrayList<Wan> wanlst = new ArrayList<Wan>();
		Wan wan = null;
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}
		final String[] divideCommands = value.split("\r\n");
		for (String cmd : divideCommands) {
			if (TextUtils.isEmpty(cmd)) {
				continue;
			}
			// A WanMode line starts a new Wan and adds it to the list at once, so later lines
			// change the object already in the list. Lines before the first WanMode line are
			// dropped by the null checks.
			if (cmd.contains("WanMode")) {
				wan = new Wan();
				wanlst.add(wan);
				String valueMode = ResultParser.valueAfter(cmd, "=");
				if (valueMode.contains("Bridge")) {
					wan.setNetModel(NetModel.BRIDGE);
					isRoute = false;
				} else if (valueMode.contains("Route")) {
					isRoute = true;
				}
			} else if (cmd.contains("Username")) {
				if (wan != null) {
					String username = ResultParser.valueAfter(cmd, "=");
					wan.pppoe.setUser(username);
				}
			} else if (cmd.contains("GUIInterfaceName")) {
				if (wan != null) {
					String name = ResultParser.valueAfter(cmd, "=");
					// Only the digits of the name are kept as both the interface name and the
					// index; the full name goes to setName and decides the service model.
					String index = ResultParser.digitsOf(name);
					wan.setName(name);
					wan.setInterfaceName(index);
					wan.setIndex(index);

					if (name.contains("INTERNET")) {
						wan.setServiceModel(ServiceModel.INTERNET);
					} else if (name.contains("TR069")) {
						wan.setServiceModel(ServiceModel.TR069);
					} else if (name.contains("VOICE")) {
						wan.setServiceModel(ServiceModel.VOIP);
					} else if (name.contains("OTHER")) {
						wan.setServiceModel(ServiceModel.OTHER);
					}
				}
			} else if (cmd.contains("WanIPType") && isRoute) {
				String valueWanIpType = ResultParser.valueAfter(cmd, "=");
				if (valueWanIpType.contains("pppoe")) {
					wan.setNetModel(NetModel.PPPOE);
				} else if (valueWanIpType.contains("dhcp")) {
					wan.setNetModel(NetModel.DHCP);
				} else if (valueWanIpType.contains("static")) {
					wan.setNetModel(NetModel.STATIC);
				}
			} else if (cmd.contains("VLANID")) {
				// Digits are taken from the whole line, so "VLANID=100" gives "100" and a TAG VLAN
				// of 100. 4096 maps to UNTAG and 4097 to TRANSPARENT, and a line with no digits
				// leaves the VLAN unset.
				String valueVid = ResultParser.digitsOf(cmd);
				if (valueVid.contains("4096")) {
					if (wan != null) {
						wan.setVlanModel(VlanModel.UNTAG);
						wan.setVlanID(4096);
					}
				} else if (valueVid.contains("4097")) {
					if (wan != null) {
						wan.setVlanModel(VlanModel.TRANSPARENT);
						wan.setVlanID(4097);
					}
				} else {
					if (wan != null) {
						if (!TextUtils.isEmpty(valueVid)) {
							wan.setVlanModel(VlanModel.TAG);
							wan.setVlanID(Integer.parseInt(valueVid));
						}
					}
				}
			} else if (cmd.contains("MulticastVID")) {
				String multicastVlan = ResultParser.digitsOf(cmd);
				if (wan != null) {
					if (!TextUtils.isEmpty(multicastVlan)) {
						wan.setMulticastVlanID(Integer.parseInt(multicastVlan));
					}
				}
			}

			else if (cmd.contains("Password")) {
				if (wan != null) {
					String password = ResultParser.valueAfter(cmd, "=");
					wan.pppoe.setPassword(password);
				}
			} else if (cmd.contains("IP")) {
				if (wan != null) {
					String value1 = ResultParser.valueAfter(cmd, "=");
					wan.netInfo.setIp(value1);
				}
			} else if (cmd.contains("NetMask")) {
				if (wan != null) {
					String value1 = ResultParser.valueAfter(cmd, "=");
					wan.netInfo.setMask(value1);
				}
			} else if (cmd.contains("GateWay")) {
				if (wan != null) {
					String value1 = ResultParser.valueAfter(cmd, "=");
					wan.netInfo.setGateway(value1);
				}
			} else if (cmd.contains("SecDNS")) {
				if (wan != null) {
					String value1 = ResultParser.valueAfter(cmd, "=");
					wan.netInfo.setDns2(value1);
				}
			} else if (cmd.contains("DNS")) {
				if (wan != null) {
					String value1 = ResultParser.valueAfter(cmd, "=");
					wan.netInfo.setDns1(value1);
				}
			} else if (cmd.contains("ConnectionError")) {
				String valueStatus = ResultParser.valueAfter(cmd, "=");
				if (wan != null) {
					// "Not Connected" contains "Connected", so it is tested before the plain
					// Connected case; any other text counts as disconnected.
					if (valueStatus.contains("Connecting")) {
						wan.setWanState(WanState.Connecting);
					} else if (valueStatus.contains("Not Connected")) {
						wan.setWanState(WanState.DisConnected);
					} else if (valueStatus.contains("Connected")) {
						wan.setWanState(WanState.Connected);
					} else {
						wan.setWanState(WanState.DisConnected);
					}
				}
			}

		}

		return (V) wanlst;
	}

}
