/*
 * Builds and sends a console command that adds a test DHCP WAN. execute wraps EG_SET_WAN_DHCP in a
 * BeanOnuCmd with this object as comb and parser, and a null manager sends nothing. buildCommand
 * takes a BeanOnuWanInstance from params under "key_param_wan_instance", joins its business modes
 * and maps its VLAN mode to a numeric code to form the addtestwandhcp line. Replies go to
 * ResponseParser.parseWanResponse.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WanDhcpCmd implements CmdHandler {
    private static final String TAG = WanDhcpCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            final BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_SET_WAN_DHCP.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_SET_WAN_DHCP.toString());
            cmd.setCmdAttr(197122);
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
        String cmd = "";
        // A null map or a missing instance key is logged and aborts with a RuntimeException;
        // nothing is built without the instance.
        if (params == null || !params.containsKey("key_param_wan_instance")) {
            LogUtil.error(TAG, "参数为空或没有wan instance");
            throw new RuntimeException("参数为空或没有wan instance");
        }
        BeanOnuWanInstance instance = (BeanOnuWanInstance) params.get("key_param_wan_instance");
        if (!(instance instanceof BeanOnuWanInstance)) {
            LogUtil.error(TAG, "参数不是有效的wan instance" + instance.toString());
            throw new RuntimeException("参数不是有效的wan instance");
        }
        ConstOnu.VlanMode vlan_mode = instance.getVlanMode();
        int vlan_id = instance.getVlanID();
        List<ConstOnu.BusinessMode> business_mode = instance.getBusinessMode();
        String str_business_mode = "";
        // Modes are appended in list order, and a comma is inserted only when text already exists;
        // for example [TR069] gives "TR069", [INTERNET, TR069] gives "INTERNET,TR069", and an
        // empty list gives an empty string.
        for (ConstOnu.BusinessMode tMode : business_mode) {
            if (str_business_mode.length() > 0)
                str_business_mode += ",";
            switch (tMode) {
                case ONU_BUSINESS_INTERNET:
                    str_business_mode += "INTERNET";
                    break;
                case ONU_BUSINESS_TR069:
                    str_business_mode += "TR069";
                    break;
                case ONU_BUSINESS_VOIP:
                    str_business_mode += "VOIP";
                    break;
                case ONU_BUSINESS_OTHER:
                    str_business_mode += "Other";
                    break;
                default:
                    break;
            }
        }
        // VLAN mode selects code 0 for untagged, 1 for transparent and 2 for tagged, and only
        // tagged includes the VLAN id. For example, untagged with modes TR069 gives "sendcmd 71
        // wancdbg addtestwandhcp 0 TR069", while tagged with id 200 and the same modes gives
        // "sendcmd 71 wancdbg addtestwandhcp 2 200 TR069". A mode outside these cases returns an
        // empty string.
        switch (vlan_mode) {
            case ONU_VLAN_UNTAG:
                cmd = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s", "0", str_business_mode + "");
                break;
            case ONU_VLAN_TAG:
                cmd = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s %s", "2", vlan_id + "", str_business_mode + "");
                break;
            case ONU_VLAN_TRANSPARENT:
                // The transparent format keeps a trailing space after the mode list, unlike the
                // untagged and tagged forms.
                cmd = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s ", "1", str_business_mode + "");
                break;
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return ResponseParser.parseWanResponse(response);
    }
}
