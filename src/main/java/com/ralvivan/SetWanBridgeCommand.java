/*
 * Adds a bridge-mode WAN connection on the ONU with a ctwan add command built from a
 * BeanOnuWanInstance. execute sends a BeanOnuCmd with a wait time of 30000 and this handler as
 * builder and parser. buildCommand combines the instance's VLANs and business modes with the
 * uplink type read from the shared OnuState singleton, and the success parser reads the reply.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;
import com.ralvivan.support.onu.onumain.ConstOnu;
import com.ralvivan.support.onu.onumain.OnuState;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SetWanBridgeCommand implements CmdHandler{
    private static final String TAG = SetWanBridgeCommand.class.getSimpleName();
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_WAN_BRIDGE.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_WAN_BRIDGE.toString());
		cmd.setCmdAttr(197122);
		cmd.setWaitTime(30000);
		cmd.setCmdComb(this);
		cmd.setCmdParser(this);
		try {
			cmdManager.sendCmd(cmd);
		} catch (Exception e) {
			throw new Exception(e.toString() + ":" + cmd.getCmdName());
		}		
	}
	@Override
	public String buildCommand(Map<String, Object> params) {
		String cmd = "";
		if (params == null || !params.containsKey("key_param_wan_instance")) {
            LogUtil.debug(TAG, "参数为空或没有wan instance");
			throw new RuntimeException("参数为空或没有wan instance");
		}

		BeanOnuWanInstance instance = (BeanOnuWanInstance) params.get("key_param_wan_instance");
		// The key may be present with a null value, which is rejected separately from a missing
		// key.
		if (instance == null) {
            LogUtil.debug(TAG, "参数不是有效的wan instance" + instance);
			throw new RuntimeException("参数不是有效的wan instance");
		}
		int vlan_id = instance.getVlanID();
		int multicastVlan = instance.getMulticastVlan();
		List<ConstOnu.BusinessMode> business_mode = instance.getBusinessMode();
		String str_business_mode = "";

		// Business modes are joined with commas in list order. For example,
		// [ONU_BUSINESS_INTERNET, ONU_BUSINESS_OTHER] gives INTERNET,Other, and an empty list
		// leaves the service mode empty.
		for(ConstOnu.BusinessMode tMode: business_mode){
			if (str_business_mode.length() > 0) {
				str_business_mode += ",";
			}

			switch(tMode){
				case ONU_BUSINESS_INTERNET:
					str_business_mode += "INTERNET";
					break;

				case ONU_BUSINESS_OTHER:
					str_business_mode += "Other";
					break;
			}
		}

		String onuMode = "unknow";
		// The uplink name follows the ONU type: epon or gpon, or unknow with an error logged when
		// the type is UNKNOWN.
		switch (OnuState.getInstance().getOnuType()){
            case EPON:
                onuMode =  "epon";
                break;

            case GPON:
                onuMode =  "gpon";
                break;

            case UNKNOWN:
                onuMode =  "unknow";
				LogUtil.error(TAG, "不能获取onu系统类型");
                break;
        }

		ConstOnu.VlanMode vlan_mode = instance.getVlanMode();
		switch(vlan_mode) {
            // A tagged instance sends its own VLAN ID. For example, VLAN 100 with multicast VLAN
            // 200 on GPON and INTERNET gives "ctwan add --uplink gpon --mode bridge --vlan 100
            // --ctmulticastvlan 200 --servicemode INTERNET".
            case ONU_VLAN_TAG:{
                cmd = String.format(
                        "ctwan add --uplink %s --mode bridge --vlan %s --ctmulticastvlan %s --servicemode %s",
                        onuMode, vlan_id, multicastVlan, str_business_mode);
            } break;

            case ONU_VLAN_TRANSPARENT:
            // Transparent and untagged instances share one branch that sends VLAN -1 in place of
            // the instance's VLAN ID, while the multicast VLAN is still passed.
            case ONU_VLAN_UNTAG: {
                int cur_vlan = -1;
                cmd = String.format(
                        "ctwan add --uplink %s --mode bridge --vlan %s --ctmulticastvlan %s --servicemode %s",
                        onuMode, cur_vlan, multicastVlan, str_business_mode);
            } break;
        }

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
	}
	
}
