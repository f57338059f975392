package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class AcsRegisterCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_SET_ACS_REGISTE.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_SET_ACS_REGISTE.toString());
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
        if (param == null || !param.containsKey("key_param_epon_loid") || !param.containsKey("key_param_onu_loid_pwd")) {
            throw new RuntimeException("参数为空或没有loid/pwd");
        }
        String loid = (String) param.get("key_param_epon_loid");
        String pwd = (String) param.get("key_param_onu_loid_pwd");
        loid = loid.trim();
        pwd = pwd.trim();
        if (TextUtils.isEmpty(loid) || TextUtils.isEmpty(pwd)) {
            cmd = "register";
        } else {
            if (loid.matches("(?s).*[\\s\\p{Cntrl}].*") || pwd.matches("(?s).*[\\s\\p{Cntrl}].*")) {
                throw new RuntimeException("loid/pwd含有非法字符");
            }
            cmd = String.format("register %s %s", loid, pwd);
        }
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseArrowResult(response);
    }
}
