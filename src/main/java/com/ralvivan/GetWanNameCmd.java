package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GetWanNameCmd implements CmdHandler {
    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmdObject = new BeanOnuCmd();
            cmdObject.setCmdID(OnuCmdId.EG_GET_WAN_NAME.ordinal());
            cmdObject.setCmdName(OnuCmdId.EG_GET_WAN_NAME.toString());
            cmdObject.setCmdAttr(196609);
            cmdObject.setWaitTime(30 * 1000);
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
        String cmd = "wan show";
        return cmd;
    }

    @Override
    public synchronized HashMap<String, Object> parseResponse(String response) throws ParseException {
        ArrayList<BeanOnuWanInstance> wanInstanceArrayList = new ArrayList<>();
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        BeanOnuWanInstance bean = null;
        for (String l : lines) {
            if (TextUtils.isEmpty(l) || !l.contains("_")) {
                continue;
            }
            String[] spWan = l.split(" ");
            for (String s : spWan) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.contains("_")) {
                    bean = new BeanOnuWanInstance();
                    bean.setName(s.trim());
                    wanInstanceArrayList.add(bean);
                } else if (s.contains("epon0") || s.contains("veip0") || s.contains("ppp1") || s.contains("ppp0")) {
                    bean.setInstanceName(s.trim());
                    break;
                }
            }
        }
        ret.put("key_param_wan_instance_list_named", wanInstanceArrayList);
        return ret;
    }
}
