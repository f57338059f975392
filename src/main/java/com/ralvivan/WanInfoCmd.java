/*
 * Reads every WAN connection on the ONU with "prolinecmd waninfo display" and rebuilds each one as
 * a BeanOnuWanInstance. execute queues a BeanOnuCmd that carries this handler as combiner and
 * parser. parseResponse walks the reply line by line. Each WanMode line opens a new instance, and
 * the key=value lines after it fill that instance in until the next WanMode line. The instances
 * come back in reply order as a list under key_param_wan_instance_list.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class WanInfoCmd implements CmdHandler {
	@Override
	public void execute(OnuCmdManager onuCmdManager) {
		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId2.EG_GET_WAN_INFO.ordinal());
			cmd.setCmdName(OnuCmdId2.EG_GET_WAN_INFO.toString());
			cmd.setCmdAttr(0x30201);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			onuCmdManager.sendCmd(cmd);
		}
	}

	@Override
	public String buildCommand(Map<String, Object> param) {
		return "prolinecmd waninfo display";
	}

	/**
	 * The method is synchronized on this handler, so parses on one instance run one at a time; all
	 * parse state is local.
	 */
	@Override
	public synchronized HashMap<String, Object> parseResponse(String orgin)
			throws ParseException {
		ArrayList<BeanOnuWanInstance> wanInstanceList = new ArrayList<BeanOnuWanInstance>();
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (TextUtils.isEmpty(orgin)) {
			throw new ParseException("命令没有返回", 0);
		}

		// Empty pieces from the split are skipped in the loop.
		String[] arg = orgin.split("\r\n");

		// isRoute carries over from the last WanMode line and gates WanIPType lines. It only
		// becomes true after a WanMode line has created tempWan, so tempWan is non-null wherever
		// that branch uses it.
		boolean isRoute = false;
		BeanOnuWanInstance tempWan = null;

		// Keys are matched by substring in this if-else order, so the order matters. SecDNS is
		// tested before DNS because every SecDNS line also contains DNS. Lines before the first
		// WanMode line set nothing.
		for (String line : arg) {
			if (TextUtils.isEmpty(line))
				continue;
			if (line.contains("WanMode")) {
				tempWan = new BeanOnuWanInstance();
				// PM wan的wan mode(route/bridge)
				String valueMode = CmdResultParser.extractValue(line, "=");
				// A mode that is neither Bridge nor Route sets no net mode and leaves isRoute as
				// the previous instance had it.
				if (valueMode.contains("Bridge")) {
					// 网络模式
					tempWan.setNetMode(ConstOnu.NetMode.ONU_NET_BRIDGE);
					// 标识不是route模式
					isRoute = false;
				} else if (valueMode.contains("Route")) {
					// 标识是一个route模式
					isRoute = true;
				}
				// The instance is added before its fields are read, so later lines update the
				// object already in the list.
				wanInstanceList.add(tempWan);
			} else if (line.contains("Username")) {
				if (tempWan != null) {
					// PPPoE用户名
					tempWan.setPppoeUser(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("GUIInterfaceName")) {
				if (tempWan != null) {
					String name = CmdResultParser.extractValue(line, "=");
					// The same extracted id serves as both the instance name and the index.
					String index = CmdResultParser.extractId(name);
					tempWan.setName(name);
					tempWan.setInstanceName(index);
					tempWan.setIndex(index);
					ArrayList<ConstOnu.BusinessMode> businessMode = new ArrayList<ConstOnu.BusinessMode>();
					// Only one business mode is recorded. INTERNET takes precedence over TR069,
					// then VOIP, then OTHER, and a name with none of them gets an empty list.
					if (name.contains("INTERNET")) {
						businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET);
					} else if (name.contains("TR069")) {
						businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_TR069);
					} else if (name.contains("VOIP")) {
						businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_VOIP);
					} else if (name.contains("OTHER")) {
						businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_OTHER);
					}
					tempWan.setBusinessMode(businessMode);
				}
			} else if (line.contains("WanIPType") && isRoute) {
				String valueWanIpType = CmdResultParser.extractValue(line, "=");
				// Route instances get PPPoE, DHCP or static net mode from this value. An
				// unrecognised value leaves the net mode unset.
				if (valueWanIpType.contains("pppoe")) {
					tempWan.setNetMode(ConstOnu.NetMode.ONU_NET_PPPOE);
				} else if (valueWanIpType.contains("dhcp")) {
					tempWan.setNetMode(ConstOnu.NetMode.ONU_NET_DHCP);
				} else if (valueWanIpType.contains("static")) {
					tempWan.setNetMode(ConstOnu.NetMode.ONU_NET_STATIC);
				}
			} else if (line.contains("VLANID")) {
				String valueVid = CmdResultParser.extractId(line);
				// VLAN ids 4096 and 4097 are read back as untagged and transparent, matching the
				// values the WAN-creating handlers send. Any other non-empty id is a tagged VLAN
				// parsed as an integer.
				if (valueVid.contains("4096")) {
					if (tempWan != null) {
						tempWan.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_UNTAG);
						tempWan.setVlanID(4096);
					}
				} else if (valueVid.contains("4097")) {
					if (tempWan != null) {
						tempWan.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_TRANSPARENT);
						tempWan.setVlanID(4097);
					}
				} else if (tempWan != null && !TextUtils.isEmpty(valueVid)) {
					tempWan.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_TAG);
					tempWan.setVlanID(Integer.parseInt(valueVid));
				}

			} else if (line.contains("MulticastVID")) {
				String multicastVlan = CmdResultParser.extractId(line);
				if (tempWan != null && !TextUtils.isEmpty(multicastVlan)) {
					tempWan.setMulticastVlan(Integer.parseInt(multicastVlan));
				}
			} else if (line.contains("Password")) {
				if (tempWan != null) { // PM wan的用户密码
					tempWan.setPppoePwd(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("IP")) {
				if (tempWan != null) { // PM wan的当前IP
					tempWan.setIp(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("NetMask")) {
				if (tempWan != null) { // PM wan的当前子网掩码
					tempWan.setMask(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("GateWay")) {
				if (tempWan != null) { // PM wan的当前网关
					tempWan.setGate(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("SecDNS")) {
				if (tempWan != null) {
					tempWan.setDns2(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("DNS")) {
				if (tempWan != null) {
					tempWan.setDns1(CmdResultParser.extractValue(line, "="));
				}
			} else if (line.contains("ConnectionError")) {
				String valueStatus = CmdResultParser.extractValue(line, "=");
				if (tempWan != null) {
					// Not Connected is tested before Connected because the first contains the
					// second. Anything unrecognised is stored as Not Connected.
					if (valueStatus.contains("Connecting")) { // 正在连接
						tempWan.setConnState("Connecting");
					} else if (valueStatus.contains("Not Connected")) { // 未连接
						tempWan.setConnState("Not Connected");
					} else if (valueStatus.contains("Connected")) {
						tempWan.setConnState("Connected"); // 已连接
					} else {
						tempWan.setConnState("Not Connected"); // 未连接
					}

				}
			}
		}
		// With no WanMode lines the list is empty but still present under the key.
		result.put("key_param_wan_instance_list", wanInstanceList);
		return result;
	}
}
