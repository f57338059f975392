/*
 * Adds a routed PPPoE WAN connection. buildCommand reads a BeanOnuWanInstance from
 * key_param_wan_instance, checks the PPPoE username and password, joins the business modes, takes
 * the uplink type from the OnuState singleton, and formats a ctwan add line. execute sends the
 * command with this object as comb and parser, and parseResponse passes the reply to
 * OnuCmdUtil.parseSuccess.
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

/**
 * 配置PPPOE的wan口信息的命令处理
 * */
class WanPppoeCommand implements CmdHandler {
    /**
     * Log tag: the simple class name, also used by checkArgument.
     */
    private final static String TAG = WanPppoeCommand.class.getSimpleName();

    WanPppoeCommand() {

    }

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_SET_WAN_PPPOE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_SET_WAN_PPPOE.toString());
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
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        String cmd = "";
        // A null map or a missing key is logged and aborts with RuntimeException before any
        // command text is built.
        if (null == params || !params.containsKey("key_param_wan_instance")) {
            LogUtil.debug(TAG, "参数为空或没有wan instance");
            throw new RuntimeException("参数为空或没有wan instance");
        }
        BeanOnuWanInstance instance = (BeanOnuWanInstance) params.get("key_param_wan_instance");
        if (!(instance instanceof BeanOnuWanInstance)) {
            LogUtil.debug(TAG, "参数不是有效的wan instance" + instance.toString());
            throw new RuntimeException("参数不是有效的wan instance");
        }
        ConstOnu.VlanMode vlan_mode = instance.getVlanMode();
        int vlan_id = instance.getVlanID();
        // The username and password are checked before the rest of the command is assembled. A
        // value containing a space, tab or control character, such as "user 1", aborts with
        // RuntimeException. A null value passes unchecked.
        String user = checkArgument(instance.getPppoeUser());
        String pwd = checkArgument(instance.getPppoePwd());
        List<ConstOnu.BusinessMode> business_mode = instance.getBusinessMode();
        String str_business_mode = "";
        // Modes are joined with "_" in list order; for example, [ONU_BUSINESS_INTERNET,
        // ONU_BUSINESS_VOIP] gives "INTERNET_VOIP". An empty list gives an empty --servicemode
        // value.
        for (ConstOnu.BusinessMode tMode : business_mode) {
            if (str_business_mode.length() > 0)
                str_business_mode += "_";
            switch (tMode) {
                case ONU_BUSINESS_TR069:
                    str_business_mode += "TR069";
                    break;
                case ONU_BUSINESS_INTERNET:
                    str_business_mode += "INTERNET";
                    break;
                case ONU_BUSINESS_VOIP:
                    str_business_mode += "VOIP";
                    break;
                case ONU_BUSINESS_OTHER:
                    str_business_mode += "Other";
                    break;
            }
        }
        String onuMode = "unknow";
        // The uplink comes from the shared OnuState, not from params. UNKNOWN is logged, but the
        // command is still built with "unknow".
        switch (OnuState.getInstance().getOnuType()) {
            case EPON:
                onuMode = "epon";
                break;
            case GPON:
                onuMode = "gpon";
                break;
            case UNKNOWN:
                onuMode = "unknow";
                LogUtil.error(TAG, "不能获取onu系统类型");
                break;
        }
        switch (vlan_mode) {
            case ONU_VLAN_TAG:// 关联vlan
                // For example, ONU_VLAN_TAG with VLAN ID 200 on GPON, user "u1", password "p1" and
                // mode INTERNET gives "ctwan add --uplink gpon --mode route --waniptype pppoe
                // --vlan 200 --username u1 --password p1 --servicemode INTERNET".
                cmd = String.format("ctwan add --uplink %s --mode route --waniptype pppoe --vlan %s --username %s --password %s --servicemode %s",
                        onuMode, vlan_id, user, pwd, str_business_mode);
                break;
            case ONU_VLAN_UNTAG:
            case ONU_VLAN_TRANSPARENT:
                // Untagged and transparent modes both pass "-1" in place of the instance's VLAN
                // ID. A mode matching neither case leaves cmd as the empty string.
                cmd = String.format("ctwan add --uplink %s --mode route --waniptype pppoe --vlan %s --username %s --password %s --servicemode %s",
                        onuMode, "-1", user, pwd, str_business_mode);
                break;
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        // The actual reply text is handed to OnuCmdUtil.parseSuccess.
        return OnuCmdUtil.parseSuccess(cmd);
    }

    /**
     * Scans each character and throws on the first whitespace or ISO control character, logging
     * before it throws, so each credential stays a single token. Otherwise it returns the value
     * unchanged, including null and the empty string.
     */
    private static String checkArgument(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                    LogUtil.debug(TAG, "参数包含空白或控制字符");
                    throw new RuntimeException("参数包含空白或控制字符");
                }
            }
        }
        return value;
    }
}
