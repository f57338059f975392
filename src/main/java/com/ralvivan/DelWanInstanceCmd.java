/*
 * Deletes a named WAN instance. execute sends a BeanOnuCmd that uses this handler to build and
 * parse. buildCommand reads the instance name from the parameter map. parseResponse leaves the
 * success check to OnuCmdUtil.parseSuccess.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 删除 wan instance
 */
class DelWanInstanceCmd implements CmdHandler {
    private final static String TAG = DelWanInstanceCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_DEL_WAN_INSTANCE.ordinal());
            cmd.setCmdName(OnuCmdId.EG_DEL_WAN_INSTANCE.toString());
            cmd.setCmdAttr(197122);
            // The wait is larger than the 17000 that other commands in this package set.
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
    public String buildCommand(Map<String, Object> param) {
        if (param != null) {
            if (param.containsKey("key_param_wan_instance_name")) {
                String instance = (String)param.get("key_param_wan_instance_name");
                // For example, the name "wan1" gives "ctwan delete wan1". A null value under the
                // key gives "ctwan delete null", because String.format prints null that way.
                return String.format("ctwan delete %s", instance);
            }
        }
        // A null map or a missing key is logged and then thrown, so no command text is produced.
        LogUtil.error(TAG, "没有找到设置的网络连接参数值");
        throw new RuntimeException("没有找到设置的网络连接参数值");
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        return OnuCmdUtil.parseSuccess(rsp);
    }

}
