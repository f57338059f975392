package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GetWanInstanceCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_GET_WAN_INFO.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_GET_WAN_INFO.toString());
            cmdObject.setCmdAttr(197121);
            cmdObject.setWaitTime(30 * 1000);
            cmdObject.setCmdComb(this);
            cmdObject.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmdObject);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmdObject.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        String cmd = "ctwan showstatus";
        return cmd;
    }

    @Override
    public synchronized HashMap<String, Object> parseResponse(String response) throws ParseException {
        ArrayList<BeanOnuWanInstance> wanInstanceArrayList = new ArrayList<>();
        HashMap<String, Object> ret = new HashMap<>();
        boolean isRoute = false;
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        BeanOnuWanInstance bean = null;
        for (String l : lines) {
            if (TextUtils.isEmpty(l)) {
                continue;
            }
            if (l.contains("index:")) {
                bean = new BeanOnuWanInstance();
                String index = OnuCmdUtil.splitValue(l, ":");
                bean.setIndex(index);
                wanInstanceArrayList.add(bean);
                continue;
            } else if (l.contains("username:")) {
                String gponUserName = OnuCmdUtil.splitValue(l, ":");
                bean.setPppoeUser(gponUserName);
                continue;
            } else if (l.contains("name:")) {
                String wanName = OnuCmdUtil.splitValue(l, ":");
                bean.setName(wanName);
                bean.setInstanceName(wanName);
                continue;
            } else if (l.contains("servicemode:")) {
                ArrayList<ConstOnu.BusinessMode> businessMode = new ArrayList<>();
                String valueBusinessMode = OnuCmdUtil.splitValue(l, ":");
                if (valueBusinessMode.contains("INTERNET")) {
                    businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET);
                }
                if (valueBusinessMode.contains("TR069")) {
                    businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_TR069);
                }
                if (valueBusinessMode.contains("VOIP")) {
                    businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_VOIP);
                }
                if (valueBusinessMode.contains("Other")) {
                    businessMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_OTHER);
                }
                bean.setBusinessMode(businessMode);
            } else if (l.contains("mode:")) {
                String valueMode = OnuCmdUtil.splitValue(l, ":");
                if (valueMode.contains("bridge")) {
                    bean.setNetMode(ConstOnu.NetMode.ONU_NET_BRIDGE);
                    isRoute = false;
                } else if (valueMode.contains("route")) {
                    isRoute = true;
                }
            } else if (l.contains("waniptype:") && isRoute) {
                String valueWanIpType = OnuCmdUtil.splitValue(l, ":");
                if (valueWanIpType.contains("pppoe")) {
                    bean.setNetMode(ConstOnu.NetMode.ONU_NET_PPPOE);
                } else if (valueWanIpType.contains("dhcp")) {
                    bean.setNetMode(ConstOnu.NetMode.ONU_NET_DHCP);
                } else if (valueWanIpType.contains("static")) {
                    bean.setNetMode(ConstOnu.NetMode.ONU_NET_STATIC);
                }
            } else if (l.contains("vid:")) {
                String valueVid = OnuCmdUtil.splitValue(l, ":");
                if (valueVid.contains("-1")) {
                    bean.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_UNTAG);
                    bean.setVlanID(-1);
                } else {
                    bean.setVlanMode(ConstOnu.VlanMode.ONU_VLAN_TAG);
                    bean.setVlanID(Integer.parseInt(valueVid));
                }
            } else if (l.contains("ctmulticastvlan:")) {
                String multicastVlan = OnuCmdUtil.splitValue(l, ":");
                bean.setMulticastVlan(Integer.parseInt(multicastVlan));
            } else if (l.contains("password:")) {
                String gponPwd = OnuCmdUtil.splitValue(l, ":");
                bean.setPppoePwd(gponPwd);
            } else if (l.contains("ipaddr:")) {
                String staticIp = OnuCmdUtil.splitValue(l, ":");
                bean.setIp(staticIp);
            } else if (l.contains("netmask:")) {
                String staticMask = OnuCmdUtil.splitValue(l, ":");
                bean.setMask(staticMask);
            } else if (l.contains("gateway:")) {
                String staticGate = OnuCmdUtil.splitValue(l, ":");
                bean.setGate(staticGate);
            } else if (l.contains("primarydns")) {
                String staticDns1 = OnuCmdUtil.splitValue(l, ":");
                bean.setDns1(staticDns1);
            } else if (l.contains("secondarydns")) {
                String staticDns2 = OnuCmdUtil.splitValue(l, ":");
                bean.setDns2(staticDns2);
            } else if (l.contains("status:")) {
                String valueStatus = OnuCmdUtil.splitValue(l, ":");
                if (valueStatus.contains("Unconfigured")) {
                    bean.setConnState("Unconfigured");
                } else if (valueStatus.contains("Connecting")) {
                    bean.setConnState("Connecting");
                } else if (valueStatus.contains("Connected")) {
                    bean.setConnState("Connected");
                } else if (valueStatus.contains("PendingDisconnect")) {
                    bean.setConnState("PendingDisconnect");
                } else if (valueStatus.contains("Disconneting")) {
                    bean.setConnState("Disconneting");
                } else if (valueStatus.contains("Disconnected")) {
                    bean.setConnState("Disconnected");
                }
            }
        }
        //设置前端命名
        try {
            ArrayList<BeanOnuWanInstance> listNamed = new BroadcomOnuCommands().getWanNames();
            if (listNamed != null && listNamed.size() > 0) {
                for (BeanOnuWanInstance bNamed : listNamed) {
                    for (BeanOnuWanInstance bUnNamed : wanInstanceArrayList) {
                        if (bNamed.getInstanceName().contains(bUnNamed.getInstanceName())) {
                            bUnNamed.setName(bNamed.getName());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ret.put("key_param_wan_instance_list", wanInstanceArrayList);
        return ret;
    }
}
