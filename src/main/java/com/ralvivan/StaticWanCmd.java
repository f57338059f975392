package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds a routed static-IP WAN connection. The VLAN and service-mode rules are the same as in
 * PppoeWanCmd.
 */
class StaticWanCmd implements CmdHandler {
    private static final String TAG = PppoeWanCmd.class.getSimpleName();

    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.EG_SET_WAN_STATIC.ordinal());
        cmd.setCmdName(OnuCmdId2.EG_SET_WAN_STATIC.toString());
        cmd.setCmdAttr(197122);
        cmd.setWaitTime(17000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mOnuCmdManager.sendCmd(cmd);
        } catch (Exception e1) {
            throw new Exception(e1.toString() + ":" + cmd.getCmdName());
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        if (param == null) {
            LogUtil.error(TAG, "参数为空或没有wan instance");
            throw new RuntimeException("参数为空或没有wan instance");
        }

        BeanOnuWanInstance bean = (BeanOnuWanInstance) param.get("key_param_wan_instance");
        if (bean == null) {
            LogUtil.error(TAG, "参数不是有效的wan instance" + bean);
            throw new RuntimeException("参数不是有效的wan instance");
        }

        String serviceMode = null;
        ConstOnu.VlanMode vlanMode = bean.getVlanMode();
        int vid = bean.getVlanID();
        int mvlan = bean.getMulticastVlan();
        String staticIP = bean.getIp();
        String subnetMask = bean.getMask();
        String gateWay = bean.getGate();
        String dns1 = bean.getDns1();
        String dns2 = bean.getDns2();

        List<ConstOnu.BusinessMode> mode = bean.getBusinessMode();

        // Only the first business mode is used. An empty or null list makes the check below throw.
        if (mode != null && mode.size() > 0) {
            switch (mode.get(0)) {
                case ONU_BUSINESS_INTERNET:
                    serviceMode = "INTERNET";
                    break;
                case ONU_BUSINESS_VOIP:
                    serviceMode = "VOIP";
                    break;
                case ONU_BUSINESS_OTHER:
                    serviceMode = "OTHER";
                    break;
                default:
                    break;
            }
        }

        // Untagged maps to 4096 and transparent to 4097. A null VLAN mode makes this switch throw
        // NullPointerException.
        switch (vlanMode) {
            case ONU_VLAN_TAG:
                vid = bean.getVlanID();
                break;
            case ONU_VLAN_TRANSPARENT:
                vid = 4097;
                break;
            case ONU_VLAN_UNTAG:
                vid = 4096;
                break;
            default:
                break;
        }

        // A multicast VLAN outside 1 to 4094 falls back to 1.
        if(mvlan < 1 || mvlan > 4094){
            mvlan = 1;
        }

        // A tagged vid must be 1 to 4094. Below 1, 4095 and above 4097 are always rejected.
        if (TextUtils.isEmpty(serviceMode) || vid < 1 || vid == 4095 || vid > 4097
                || (vlanMode == ConstOnu.VlanMode.ONU_VLAN_TAG && vid > 4094)) {
            throw new RuntimeException("无效的参数");
        }

        // Arguments go in this order: ip, mask, gateway, primary dns, then the optional
        // secondarydns clause. Each is single-quoted. The secondarydns clause is left out entirely
        // when dns2 is empty or null.
        return String.format(Locale.ENGLISH,
                "prolinecmd wanadd mode Route waniptype static vlan %d ipaddr %s %s gateway %s primarydns %s %s servicemode %s multicastvlan %d",
                vid, shellQuote(staticIP), shellQuote(subnetMask), shellQuote(gateWay), shellQuote(dns1),
                TextUtils.isEmpty(dns2) ? "" : "secondarydns " + shellQuote(dns2), serviceMode, mvlan);
    }

    /**
     * Single-quotes the value and turns each embedded quote into '\''. A null value becomes the
     * quoted text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        return CmdResultParser.parseErrorResult(cmd, "Usage:");
    }
}
