/*
 * Creates a bridge-mode WAN on the ONU from a BeanOnuWanInstance passed under
 * key_param_wan_instance. execute queues a BeanOnuCmd with the EG_SET_WAN_BRIDGE id, a 17 second
 * wait, and this handler as combiner and parser. buildCommand turns the instance's business mode,
 * VLAN mode and VLAN ids into a "prolinecmd wanadd mode Bridge" line and rejects values outside
 * the accepted ranges. The reply goes to parseErrorResult together with the "Usage:" marker.
 */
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

class SetWanBridgeCmd implements CmdHandler {

    private static final String tag = SetWanBridgeCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager onuCmdManager) throws Exception {
        if (onuCmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_SET_WAN_BRIDGE.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_SET_WAN_BRIDGE.toString());
            cmd.setCmdAttr(0x30202);
            cmd.setWaitTime(17*1000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                onuCmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        BeanOnuWanInstance wanInstance = null;
        String servicemode = null;
        int vlan, multicastvlan;
        if (param == null || !param.containsKey("key_param_wan_instance")) {
            LogUtil.debug(tag, "参数为空或没有wan instance");
            throw new RuntimeException("参数为空或没有wan instance");
        }
        // A value of another type fails here with ClassCastException.
        wanInstance = (BeanOnuWanInstance) param.get("key_param_wan_instance");
        if (wanInstance == null) {
            LogUtil.debug(tag, "参数不是有效的wan instance" + wanInstance);
            throw new RuntimeException("参数不是有效的wan instance");
        }
        ConstOnu.VlanMode vlanMode = wanInstance.getVlanMode();
        vlan = wanInstance.getVlanID();
        multicastvlan = wanInstance.getMulticastVlan();
        List<ConstOnu.BusinessMode> businessMode = wanInstance.getBusinessMode();
        // Only the first business mode counts, because the loop breaks after one entry. Any mode
        // other than INTERNET or OTHER leaves servicemode null, which the check below rejects.
        if (businessMode != null && businessMode.size() > 0) {
            for (ConstOnu.BusinessMode mode : businessMode) {
                switch (mode) {
                    case ONU_BUSINESS_INTERNET:
                        servicemode = "INTERNET";
                        break;
                    case ONU_BUSINESS_OTHER:
                        servicemode = "OTHER";
                        break;
                }
                break;
            }
        }
        // Transparent and untagged modes are sent as the VLAN values 4097 and 4096. A null
        // vlanMode makes this switch throw NullPointerException.
        switch (vlanMode) {
            case ONU_VLAN_TAG:
                vlan = wanInstance.getVlanID();
                break;
            case ONU_VLAN_TRANSPARENT:
                vlan = 4097;
                break;
            case ONU_VLAN_UNTAG:
                vlan = 4096;
                break;
        }
        // An out-of-range multicast VLAN is not an error; it falls back to 1, so 0 or 4095 both
        // become 1.
        if (multicastvlan < 1 || multicastvlan > 4094) {
            multicastvlan = 1;
        }
        // Only VLANs 1-4094, 4096 and 4097 are accepted. A tagged VLAN must also stay within
        // 1-4094, so tag mode with id 4096 is rejected.
        if (TextUtils.isEmpty(servicemode) || vlan < 1 || vlan == 4095 || vlan > 4097
                || (vlanMode == ConstOnu.VlanMode.ONU_VLAN_TAG && vlan > 4094)) {
            throw new RuntimeException("无效的参数");
        }
        // For example, tag mode with VLAN 100, INTERNET and multicast 0 gives "prolinecmd wanadd
        // mode Bridge vlan 100 servicemode INTERNET multicastvlan 1". The fixed locale keeps the
        // digits ASCII.
        return String.format(Locale.ENGLISH, "prolinecmd wanadd mode Bridge vlan %d servicemode %s multicastvlan %d", vlan, servicemode, multicastvlan);
    }

    @Override
    public HashMap<String, Object> parseResponse(String orgin) throws ParseException {
        return CmdResultParser.parseErrorResult(orgin, "Usage:");
    }
}
