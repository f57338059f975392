/*
 * Reads the details of one WAN connection instance, given by its ID in the parameters, and maps
 * each labelled line of the text reply to a map entry. execute builds a BeanOnuCmd with its own
 * wait time and registers this handler as both its comb and its parser. buildCommand needs the
 * instance ID under "key_param_wan_instance". parseResponse handles a comma-separated DNS line and
 * single label:value lines. Mode, VLAN mode and service list are mapped to ConstOnu enums. Other
 * values are stored as untrimmed strings.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WanInstanceCmd implements CmdHandler {

    private static final String TAG = WanInstanceCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {

        if (cmdManager != null) {

            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_WAN_INSTANCE.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_WAN_INSTANCE.toString());
            cmd.setCmdAttr(196610);
            // This handler is the only one here that sets a wait time, 17000.
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);

            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        // The instance ID is required. Without it the command is not built and a RuntimeException
        // is thrown after the parameters are logged.
        if (!params.containsKey("key_param_wan_instance")) {
            LogUtil.error(TAG, "参数错误！没有wan连接实例号！" + params.toString());
            throw new RuntimeException("参数错误！没有wan连接实例号！");
        }
        // The value must be a String, or the cast fails.
        String in = ((String) params.get("key_param_wan_instance"));
        // Example: an ID of "3" gives "sendcmd 71 wancdbg showtestwan 3".
        String cmd = String.format("sendcmd 71 wancdbg showtestwan %s", in);
        LogUtil.debug(TAG, cmd);
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();

        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        for (String l : lines) {
            // Only a line that starts with "DNS1" is read as the DNS line. Example:
            // "DNS1:a,DNS2:b,DNS3:c" stores a, b and c under the three DNS keys.
            if (l.startsWith("DNS1")) {
                String[] dnses = l.split(",");
                if (dnses.length > 0) {
                    for (String s : dnses) {
                        String[] dns = s.split(":");
                        // Each DNS part is split on every colon and only the second piece is kept,
                        // untrimmed.
                        if (dns.length > 1) {
                            if (dns[0].contains("DNS1")) {
                                ret.put("key_param_wan_instance_dns1", dns[1]); // 主DNS
                            } else if (dns[0].contains("DNS2")) {
                                ret.put("key_param_wan_instance_dns2", dns[1]);

                            } else if (dns[0].contains("DNS3")) {
                                ret.put("key_param_wan_instance_dns3", dns[1]);
                            }
                        }
                    }
                }

            } else {
                // The limit of 2 keeps later colons in the value. Values are not trimmed, so "IP
                // Address: x" stores " x" with its space.
                String[] lt = l.split(":", 2);
                if (lt.length >= 2) {
                    // The label must equal "mode" exactly, so "Vlan mode" cannot land here.
                    if (lt[0].equals("mode")) {
                        // The tests run in the order PPPoE, Bridge, Static, DHCP. An unknown mode
                        // leaves the key unset.
                        if (lt[1].contains("PPPoE")) {
                            ret.put("key_param_wan_instance_netmode", ConstOnu.NetMode.ONU_NET_PPPOE);
                        } else if (lt[1].contains("Bridge")) {
                            ret.put("key_param_wan_instance_netmode", ConstOnu.NetMode.ONU_NET_BRIDGE);
                        } else if (lt[1].contains("Static")) {
                            ret.put("key_param_wan_instance_netmode", ConstOnu.NetMode.ONU_NET_STATIC);
                        } else if (lt[1].contains("DHCP")) {
                            ret.put("key_param_wan_instance_netmode", ConstOnu.NetMode.ONU_NET_DHCP);
                        }
                    } else if (lt[0].contains("WANC Name")) {
                        ret.put("key_param_wan_instance_name", lt[1]);
                    } else if (lt[0].contains("NAT Enabled")) {
                        ret.put("key_param_wan_instance_nat_enable", lt[1]);
                    } else if (lt[0].contains("Vlan mode")) {
                        // The test is case-sensitive, so "Untag" does not contain "Tag" and still
                        // reaches its own branch.
                        if (lt[1].contains("Tag")) {
                            ret.put("key_param_wan_instance_vlan_tag", ConstOnu.VlanMode.ONU_VLAN_TAG);
                        } else if (lt[1].contains("Untag")) {
                            ret.put("key_param_wan_instance_vlan_tag", ConstOnu.VlanMode.ONU_VLAN_UNTAG);
                        } else if (lt[1].contains("Transparent")) {
                            ret.put("key_param_wan_instance_vlan_tag", ConstOnu.VlanMode.ONU_VLAN_TRANSPARENT);
                        }
                    } else if (lt[0].contains("VLAN ID")) {
                        ret.put("key_param_wan_instance_vlan_id", lt[1]);
                    } else if (lt[0].contains("IP Address")) {
                        ret.put("key_param_wan_instance_ip", lt[1]);
                    } else if (lt[0].contains("conn_status")) {
                        ret.put("key_param_wan_instance_conn_state", lt[1]);
                    } else if (lt[0].contains("SubnetMask")) {
                        ret.put("key_param_wan_instance_netmask", lt[1]);
                    } else if (lt[0].contains("GateWay")) {
                        ret.put("key_param_wan_instance_netgate", lt[1]);
                    } else if (lt[0].contains("Username")) {
                        ret.put("key_param_wan_instance_ppppoe_user", lt[1]);
                    } else if (lt[0].contains("Pwd")) {
                        ret.put("key_param_wan_instance_pppoe_pwd", lt[1]);
                    } else if (lt[0].contains("Servlist")) {
                        // Example: " INTERNET,TR069" gives the list [ONU_BUSINESS_INTERNET,
                        // ONU_BUSINESS_TR069]. Entries that match no name are dropped.
                        String[] slTemp = (lt[1].split(","));
                        List<ConstOnu.BusinessMode> busMode = new ArrayList<>();
                        if (slTemp.length > 0) {
                            for (String m : slTemp) {
                                if (m.contains("INTERNET")) {
                                    busMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_INTERNET);
                                } else if (m.contains("VOIP")) {
                                    busMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_VOIP);
                                } else if (m.contains("TR069")) {
                                    busMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_TR069);
                                } else if (m.contains("Other")) {
                                    busMode.add(ConstOnu.BusinessMode.ONU_BUSINESS_OTHER);
                                }
                            }
                        }

                        // The list is stored even when nothing matched, and then it is empty.
                        ret.put("key_param_wan_instance_business_mode", busMode);
                    }
                }
            }
        }
        return ret;
    }
}
