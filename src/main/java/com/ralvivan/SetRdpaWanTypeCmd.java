package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetRdpaWanTypeCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_SET_PSP_SET_RDPAWANTYPE.toString());
            cmdObject.setCmdAttr(197122);
            cmdObject.setWaitTime(17 * 1000);
            cmdObject.setCmdComb(this);
            cmdObject.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmdObject);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmdObject.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        String cmd;
        if (param == null || !param.containsKey("key_param_broadcom_partition")) {
            throw new RuntimeException("没有分区信息");
        }
        OnuState.ONUTYPE t = (OnuState.ONUTYPE) param.get("key_param_broadcom_partition");
        switch (t) {
            case GPON:
                cmd = "pspctl set RdpaWanType GPON";
                break;
            case EPON:
                cmd = "pspctl set RdpaWanType EPON";
                break;
            default:
                throw new RuntimeException("没有分区信息");
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        return OnuCmdUtil.parseArrowResult(response);
    }
}
