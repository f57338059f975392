package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ONU 写入基本MAC
 */
class SetBaseMacCmd implements CmdHandler {

    private static final String TAG = SetBaseMacCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_SET_BASE_MAC.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_SET_BASE_MAC.toString());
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
        //检查参数
        if (param == null || !param.containsKey("key_param_epon_mac")) {
            LogUtil.debug(TAG, "参数为空");
            throw new RuntimeException("参数为空");
        }
        String mac = OnuCmdUtil.toBaseMac(param.get("key_param_epon_mac").toString());
        cmd = String.format("addr %s", mac);
        return cmd;
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
    }
}
