/*
 * Registers a shell command that prints every WAN connection's status and builds a list of Wan
 * objects from the key-value lines. Each "index:" line starts a new Wan, and the lines after it
 * fill that entry until the next index line. The command runs with a 30 * 1000 timeout.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class WanInfoCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_WAN_INFO.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_WAN_INFO.toString();
            tmpCmd.retryCount = 196608;
            tmpCmd.timeout = 30 * 1000;
            tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "ctwan showstatus";
	}

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <V> V getValue(String cmdstr) throws ParseException {
		List<Wan> wanList = new ArrayList<Wan>();
		String e;
		if (TextUtils.isEmpty(cmdstr)) {
			e = "命令没有返回";
			throw new ParseException(e, 0);
		}
		String[] line = cmdstr.split("\r\n");
		// wanTmp always points at the most recently started entry. isRoute records whether the
		// latest "mode:" line said route, and it is not reset when a new index begins.
		Wan wanTmp = null;
        boolean isRoute = false;
		for (String l : line) {
			if (TextUtils.isEmpty(l)) {
				continue;
			}
			// The new Wan goes into the list at once, so list order follows the order of the
			// reply, and later field lines change it in place.
			if (l.contains("index:")) {
				wanTmp = new Wan();
                wanTmp.setIndex(OnuCommandUtil.splitValue(l, ":"));
				wanList.add(wanTmp);
			} else if(l.contains("username:")){
                wanTmp.pppoe.setUser(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("name:")) {
                wanTmp.setName(OnuCommandUtil.splitValue(l, ":"));
                wanTmp.setInterfaceName(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("servicemode:")) {
				String valueBusinessMode = OnuCommandUtil.splitValue(l, ":");
				if (valueBusinessMode.contains("INTERNET")) {
					wanTmp.setServiceModel(Wan.ServiceModel.INTERNET);
				} else if (valueBusinessMode.contains("TR069")) {
					wanTmp.setServiceModel(Wan.ServiceModel.TR069);
				} else if (valueBusinessMode.contains("VOIP")) {
					wanTmp.setServiceModel(Wan.ServiceModel.VOIP);
				} else if (valueBusinessMode.contains("Other")) {
					wanTmp.setServiceModel(Wan.ServiceModel.OTHER);
				}
			} else if(l.contains("mode:")){
                String valueMode = OnuCommandUtil.splitValue(l, ":");
                if(valueMode.contains("bridge")){
                    wanTmp.setNetModel(Wan.NetModel.BRIDGE);
                    isRoute = false;
                }else if(valueMode.contains("route")){
                    isRoute = true;
                }
            }else if (l.contains("waniptype:") && isRoute) {
                     String valueWanIpType = OnuCommandUtil.splitValue(l, ":");
                     if(valueWanIpType.contains("pppoe")){
                         wanTmp.setNetModel(Wan.NetModel.PPPOE);
                     }else if(valueWanIpType.contains("dhcp")){
                         wanTmp.setNetModel(Wan.NetModel.DHCP);
                     }else if(valueWanIpType.contains("static")){
                         wanTmp.setNetModel(Wan.NetModel.STATIC);
                     }
			} else if (l.contains("vid:")) {
                 String valueVid = OnuCommandUtil.splitValue(l, ":");
				 // Any value containing "-1" is treated as untagged with VLAN id -1. Otherwise the
				 // value must parse as an int: "45" gives TAG with id 45, while a non-integer
				 // throws NumberFormatException.
				 if(valueVid.contains("-1")){
                     wanTmp.setVlanModel(Wan.VlanModel.UNTAG);
                     wanTmp.setVlanID(-1);
				 }else{
                     wanTmp.setVlanModel(Wan.VlanModel.TAG);
                     wanTmp.setVlanID(Integer.parseInt(valueVid));
				 }
			} else if (l.contains("ctmulticastvlan:")) {
                String multicastVlan = OnuCommandUtil.splitValue(l, ":");
                wanTmp.setMulticastVlanID(Integer.parseInt(multicastVlan));
			} else if (l.contains("password:")) {
                // pppoe is created on demand here, so a password line works even when no username
                // line came first.
                if (wanTmp.pppoe == null) {
                    wanTmp.pppoe = new Wan.PPPoE();
                }
                wanTmp.pppoe.setPassword(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("ipaddr:")) {
                // netInfo is created at the "ipaddr:" line, and the netmask, gateway and DNS lines
                // that follow write into it.
                if (wanTmp.netInfo == null) {
                    wanTmp.netInfo = new Wan.NetInfo();
                }
                wanTmp.netInfo.setIp(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("netmask:")) {
                wanTmp.netInfo.setMask(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("gateway:")) {
                wanTmp.netInfo.setGateway(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("primarydns")) {
                wanTmp.netInfo.setDns1(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("secondarydns")) {
                wanTmp.netInfo.setDns2(OnuCommandUtil.splitValue(l, ":"));
			} else if (l.contains("status:")) {
                String valueStatus =  OnuCommandUtil.splitValue(l, ":");
                if(valueStatus.contains("Unconfigured") || valueStatus.contains("PendingDisconnect") || valueStatus.contains("Disconnected") ){
                    wanTmp.setWanState(Wan.WanState.DisConnected);
                }else if(valueStatus.contains("Connecting")){
                    wanTmp.setWanState(Wan.WanState.Connecting);
                }else if(valueStatus.contains("Connected")){
                    wanTmp.setWanState(Wan.WanState.Connected);
                }else if(valueStatus.contains("Disconneting")){
                    wanTmp.setWanState(Wan.WanState.Disconneting);
				}
			}
		}

		return (V) wanList;
	}

}
