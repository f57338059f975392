/*
 * Sends the fixed "active show" query and turns its first "Active:" line into an ONUTYPE. The
 * value is stored under the same partition key that ActivePartitionCmd reads when it builds its
 * command. So this reply can feed straight into an activation request.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：查询当前分区的下次启动分区信息
 */
class GetActiveShowCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_ACTIVE_SHOW.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_ACTIVE_SHOW.toString());
            cmd.setCmdAttr(197121);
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
    public String buildCommand(Map<String, Object> param) {
        return "active show";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        // A null or empty reply is a ParseException at offset 0.
        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] array = rsp.split("\r\n");
        for (String str : array) {
            if (!TextUtils.isEmpty(str)) {
                // The match is case-sensitive, so a "Real active:" line with a lowercase a does
                // not trigger it.
                if (str.contains("Active:")) {
                    // The text that splitValue extracts around ':' is then searched for the type
                    // names.
                    String type = OnuCmdUtil.splitValue(str, ":");
                    if (!TextUtils.isEmpty(type)) {
                        // GPON is tested first, so text that contains both names maps to GPON.
                        if (type.contains("GPON")) {
                            ret.put("key_param_broadcom_partition", OnuState.ONUTYPE.GPON);
                        } else if (type.contains("EPON")) {
                            ret.put("key_param_broadcom_partition", OnuState.ONUTYPE.EPON);
                        }
                    }
                    // Stops at the first "Active:" line even when it names neither type. In that
                    // case the map stays empty.
                    break;
                }
            }
        }
        return ret;
    }
}
