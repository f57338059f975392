/*
 * Builds the "ctwan add" shell line that creates one WAN from a Wan bean, and maps the reply to
 * Wan.ErrorNO. buildCommand validates the VLAN id, the multicast VLAN, the PPPoE credentials and
 * the static IPv4 settings before formatting. The uplink comes from the shared OnuStatus
 * singleton, so its PON type must be GPON or EPON before a WAN is built. Each net model uses its
 * own option set: only BRIDGE passes --ctmulticastvlan, and only the routed modes pass
 * --waniptype.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.ObjectUtils;
import com.ralvivan.support.util.IpAddressUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;

/**
 * 设置一条WAN
 *
 */
final class CreateWanCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new ShellCommand();
            cmd.index = OnuCommand.EG_CREATE_WAN.ordinal();
            cmd.name = OnuCommand.EG_CREATE_WAN.toString();
            cmd.retryCount = 196608;
            cmd.timeout = 30000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }
    @Override
    public String buildCommand(Object... args) {
        // Takes the first argument returned by CommandParserBase.checkParams. A null Wan is
        // rejected before any of its fields is read.
        Wan wan = (Wan) CommandParserBase.checkParams(1, args)[0];
        if (wan == null) {
            throw new RuntimeException("wan is null");
        }
        Wan.NetModel netModel = ObjectUtils.checkNotNull(wan.netModel);
        Wan.ServiceModel serviceModel = ObjectUtils.checkNotNull(wan.serviceModel);
        Wan.VlanModel vlanModel = ObjectUtils.checkNotNull(wan.vlanModel);
        int vid = wan.vlanID;
        int mvid = wan.multicastVlanID;
        // 只有TAG模式需要校验vid
        if (vlanModel != Wan.VlanModel.TAG || (vid >= 1 && vid <= 4094)) {

        } else {
            // Reached only in TAG mode with a VLAN id outside 1..4094, for example vid 0 or 4095.
            // UNTAG and TRANSPARENT ignore vid entirely.
            throw new InvalidParameterException("if vlanModel=TAG,else 1<=vid<=4094");
        }
        // -1 is allowed and is passed on literally as "-1". Only the BRIDGE command uses this
        // value.
        if (mvid < -1 || mvid > 4095) {
            throw new InvalidParameterException("multicastVlanID must is " + "-1<=multicastVlanID<=4095");
        }
        String ctmulticastvlan = String.valueOf(mvid);
        String servicemode=null;
        switch (serviceModel) {
            case TR069:
                servicemode = "TR069";
                break;
            case INTERNET:
                servicemode = "INTERNET";
                break;
            case VOIP:
                servicemode = "VOIP";
                break;
            case OTHER:
                servicemode = "OTHER";
                break;
            default:
                throw new IllegalStateException("impossible");
        }
        String vlan = null;
        // UNTAG and TRANSPARENT both send --vlan -1, so the two cannot be told apart in the
        // generated command.
        switch (vlanModel) {
            case TAG:
                vlan = String.valueOf(vid);
                break;
            case UNTAG:
            case TRANSPARENT:
                vlan = "-1";
                break;
            default:
                throw new IllegalStateException("impossible");
        }
        String uplink = null;
        // The uplink is read from OnuStatus, not from the Wan, so any PON type other than GPON or
        // EPON throws here.
        switch (OnuStatus.getInstance().getPonType()) {
            case GPON:
                uplink = "gpon";
                break;
            case EPON:
                uplink = "epon";
                break;
            default:
                throw new IllegalStateException("can't check pon type");
        }
        String s = null;
        switch (netModel) {
            case BRIDGE:
                String mode = "bridge";
                // For example, GPON, TAG vid 100, multicast -1 and INTERNET give "ctwan add
                // --uplink gpon --mode bridge --vlan 100 --ctmulticastvlan -1 --servicemode
                // INTERNET".
                s = String.format("ctwan add --uplink %s --mode %s --vlan %s --ctmulticastvlan %s --servicemode %s", uplink, mode, vlan, ctmulticastvlan, servicemode);
                break;
            case PPPOE:
                mode = "route";
                Wan.PPPoE pppoe = ObjectUtils.checkNotNull(wan.pppoe);
                String user = pppoe.user;
                String password = pppoe.password;
                String waniptype = "pppoe";
                // Both credentials must be non-empty; the empty branch is the accepted path.
                if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {

                } else {
                    throw new InvalidParameterException("pppoe wan " +
                            "need user and password not null");
                }
                // The values are formatted unquoted into the shell line, so a space or control
                // character would split the argument. A password such as "my pass" is therefore
                // rejected.
                if (!isSingleArgument(user) || !isSingleArgument(password)) {
                    throw new InvalidParameterException("pppoe user and password " +
                            "must not contain whitespace or control characters");
                }
                s = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --username %s " +
                                "--password %s --servicemode %s",
                        uplink, mode, waniptype, vlan, user, password, servicemode);
                break;
            case DHCP:
                mode = "route";
                waniptype = "dhcp";
                s = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --servicemode %s",
                        uplink, mode, waniptype, vlan, servicemode);
                break;
            case STATIC:
                mode = "route";
                Wan.NetInfo net = ObjectUtils.checkNotNull(wan.netInfo);
                String ip = net.ip;
                String mask = net.mask;
                String gateway = net.gateway;
                String primarydns = net.dns1;
                String secondarydns = net.dns2;
                waniptype = "static";
                // The address, mask, gateway and first DNS are all mandatory, so a single bad mask
                // rejects the whole WAN.
                if (IpAddressUtils.isIpv4Address(ip) && IpAddressUtils.isIpv4Address(mask)
                        && IpAddressUtils.isIpv4Address(gateway) && IpAddressUtils.isIpv4Address(primarydns)) {

                } else {
                    throw new InvalidParameterException("ip config is invalided");
                }
                // The second DNS is optional: an invalid or missing value is dropped rather than
                // rejected, and the shorter format without --secondarydns is used.
                if (IpAddressUtils.isIpv4Address(secondarydns)) {

                } else {
                    secondarydns = null;
                }
                if (secondarydns != null) {
                    s = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ipaddr %s %s " +
                                    "--gateway %s --primarydns %s --secondarydns %s --servicemode %s",
                            uplink, mode, waniptype, vlan, ip, mask, gateway, primarydns, secondarydns,servicemode);
                } else {
                    s = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ipaddr %s %s " +
                                    "--gateway %s --primarydns %s --servicemode %s",
                            uplink, mode, waniptype, vlan, ip, mask, gateway, primarydns,servicemode);
                }
                break;
            default:
                throw new IllegalStateException("impossible");
        }
        return s;
    }

    /**
     * Returns false on the first whitespace or ISO control character. An empty string returns
     * true, so the caller checks for emptiness separately.
     */
    private static boolean isSingleArgument(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {
        // Any ParseException from parseSuccess propagates unchanged; otherwise true maps to
        // SUCCESS and false maps to FAIL.
        boolean success = (Boolean) OnuCommandUtil.parseSuccess(cmd);
        return (V) (success ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
