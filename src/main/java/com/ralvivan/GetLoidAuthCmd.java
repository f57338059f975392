/*
 * Reads XPON_Common and derives a RegisterStatus from the phyStatus and trafficStatus text, stored
 * under key_param_reg_auth_state. execute uses a wait time of 17000 and lets send failures pass
 * unwrapped.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetLoidAuthCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_LOID_AUTH.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_LOID_AUTH.toString());
            cmd.setCmdAttr(0x00030101);
            cmd.setWaitTime(17000);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            cmdManager.sendCmd(cmd);
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "tcapi show XPON_Common";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        // Both start as "down". A reply with no phyStatus line therefore reads as unregistered,
        // and phy up with no trafficStatus line reads as registered but unauthenticated.
        String phyStatus = "down";
        String trafficStatus = "down";
        for (String l : line) {
            if (TextUtils.isEmpty(l)) {
                continue;
            }
            if (l.contains("phyStatus")) {
                phyStatus = CmdResultParser.extractValue(l, "=");
            } else if (l.contains("trafficStatus")) {
                trafficStatus = CmdResultParser.extractValue(l, "=");
            }
        }
        // "down" is tested before "up", so a value containing both words counts as down. A
        // phyStatus containing neither word, or phy up with a trafficStatus containing neither,
        // adds no key, and the map then comes back empty.
        if (phyStatus.contains("down")) {
            ret.put("key_param_reg_auth_state", ConstOnu.RegisterStatus.ONU_UNREGISTERED_UNAUTHENTICATED);
        } else if (phyStatus.contains("up")) {
            if (trafficStatus.contains("down")) {
                ret.put("key_param_reg_auth_state", ConstOnu.RegisterStatus.ONU_REGISTERED_UNAUTHENTICATED);
            } else if (trafficStatus.contains("up")) {
                ret.put("key_param_reg_auth_state", ConstOnu.RegisterStatus.ONU_REGISTERED_AUTHENTICATED);
            }
        }
        return ret;
    }

}
