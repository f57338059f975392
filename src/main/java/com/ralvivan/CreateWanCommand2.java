/*
 * Builds the shell command that creates a WAN connection on an ONU and reads the device's reply to
 * it. setManager registers a PromptCommand whose parser is this object, so the manager is expected
 * to call buildCommand with a Wan bean and later getValue with the device output. buildCommand
 * checks the VLAN values, maps the service mode and VLAN mode to device words and codes, then
 * formats one of four command variants chosen by the network model.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.IpAddressUtils;
import com.ralvivan.support.util.ObjectUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.Locale;

class CreateWanCommand2 implements OnuConfigValues {

    @Override
    public void setManager(CommandManager pManager) {

        // A null manager is ignored, so no command gets registered.
        if (pManager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_CREATE_WAN.ordinal();
            cmd.name = CommandId.EG_CREATE_WAN.toString();
            // 3 << 16 evaluates to 196608.
            cmd.retryCount = 3 << 16;
            cmd.timeout = 17 * 1000;
            cmd.parser = this;
            pManager.addCommand(cmd);
        }

    }

    @Override
    public String buildCommand(Object... pO) {

        // Only the first parameter is used, and it must be a Wan; a null Wan fails at once with a
        // RuntimeException.
        Wan wan = (Wan) CommandUtils.getParams(1, pO)[0];
        if (wan == null) {
            throw new RuntimeException("wan is null");
        }
        Wan.NetModel netModel = ObjectUtils.checkNotNull(wan.netModel);
        Wan.ServiceModel vwan_servicemode = ObjectUtils
                .checkNotNull(wan.serviceModel);
        Wan.VlanModel wan_qinq_mode = ObjectUtils.checkNotNull(wan.vlanModel);
        int vlanID = wan.vlanID;
        int multicastVlanID = wan.multicastVlanID;
        String cmdStr = null;

        // The vlanID range is enforced only in TAG mode, so vlanID 0 with UNTAG passes because
        // 4096 is sent instead; the multicast VLAN is always checked.
        if (wan_qinq_mode == Wan.VlanModel.TAG
                && (vlanID < 1 || vlanID > 4094)) {
            throw new InvalidParameterException("vlanID must is"
                    + "1<=vid<=4094");

        }
        if (multicastVlanID < 1 || multicastVlanID > 4094) {
            throw new InvalidParameterException(
                    "multicastVlanID must is " + "1<=multicastVlanID<=4094");
        }
        String servicemode;
        switch (vwan_servicemode) {
        case INTERNET:
            servicemode = "INTERNET";
            break;
        case OTHER:
            servicemode = "OTHER";
            break;
        case TR069:
            servicemode = "TR069";
            break;
        case VOIP:
            servicemode = "VOIP";
            break;
        default:
            throw new IllegalStateException("impossible");
        }

        // 4096 and 4097 are the device's codes for untagged and transparent
        int vlan;
        switch (wan_qinq_mode) {
        case TAG:
            vlan = vlanID;
            break;
        case UNTAG:
            vlan = 4096;
            break;
        case TRANSPARENT:
            vlan = 4097;
            break;
        default:
            throw new IllegalStateException("impossible");
        }
        // Only BRIDGE, STATIC, PPPOE and DHCP produce text; any other model falls to the default
        // branch and returns null.
        switch (netModel) {
        case BRIDGE: {
            String mode = "Bridge";
            cmdStr = String.format(Locale.ENGLISH,
                    "prolinecmd wanadd mode %s vlan %d servicemode %s "
                            + "multicastvlan %d",
                    mode, vlan, servicemode, multicastVlanID);
            break;
        }
        case STATIC: {
            String mode = "Route";
            Wan.NetInfo ip = ObjectUtils.checkNotNull(wan.netInfo);
            String ipaddr = ip.ip;
            String mask = ip.mask;
            String gateway = ip.gateway;
            String primarydns = ip.dns1;
            String secondarydns = ip.dns2;
            String waniptype = "static";
            // Every address except the secondary DNS must be IPv4; an empty secondary DNS is
            // allowed, while a non-empty one must also be valid.
            if (!IpAddressUtils.isIpv4Address(ipaddr)
                    || !IpAddressUtils.isIpv4Address(mask)
                    || !IpAddressUtils.isIpv4Address(gateway)
                    || !IpAddressUtils.isIpv4Address(primarydns)
                    || (!TextUtils.isEmpty(secondarydns)
                            && !IpAddressUtils.isIpv4Address(secondarydns))) {
                throw new InvalidParameterException(
                        "ip config is invalided");
            }
            cmdStr = String.format(Locale.ENGLISH,
                    "prolinecmd wanadd mode %s waniptype %s vlan %d ipaddr "
                            + "%s %s gateway %s primarydns %s %s servicemode %s "
                            + "multicastvlan %d",
                    mode, waniptype, vlan, ipaddr, mask, gateway, primarydns,
                    TextUtils.isEmpty(secondarydns) ? ""
                            : "secondarydns " + secondarydns,
                    servicemode, multicastVlanID);
            break;
        }
        case PPPOE: {
            String mode = "Route";
            Wan.PPPoE ppp = ObjectUtils.checkNotNull(wan.pppoe);
            String username = ppp.user;
            String password = ppp.password;
            String waniptype = "pppoe";
            // Both credentials must be non-empty here, which also keeps shellQuote from receiving
            // null.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                throw new InvalidParameterException("pppoe wan need user "
                        + "and password not null");
            }
            // The username and password are the only user text wrapped by shellQuote, so quotes or
            // spaces in them stay a single argument.
            cmdStr = String.format(Locale.ENGLISH,
                    "prolinecmd wanadd mode %s waniptype %s vlan %d "
                            + "username %s password %s servicemode %s "
                            + "multicastvlan %d",
                    mode, waniptype, vlan, shellQuote(username),
                    shellQuote(password), servicemode, multicastVlanID);
            break;
        }
        case DHCP:{
            String mode = "Route";
            String waniptype = "dhcp";
            cmdStr = String.format(Locale.ENGLISH,
                    "prolinecmd wanadd mode %s waniptype %s vlan %d "
                            + "servicemode %s multicastvlan %d",
                    mode, waniptype, vlan, servicemode, multicastVlanID);
            break;
        }
        default:
            break;
        }
        return cmdStr;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into close, escaped quote,
     * reopen; for example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String pStr) throws ParseException {
        // The Boolean returned by checkKeyword for "Usage:" is cast and unboxed, then mapped to
        // SUCCESS when it is true and to FAIL otherwise.
        boolean b = (Boolean) ResultParser.checkKeyword(pStr, "Usage:");
        return (V) (b ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

}
