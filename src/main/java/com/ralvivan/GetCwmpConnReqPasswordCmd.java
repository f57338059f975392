package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hisense: 读取TR069 连接请求密码 (tcapi show Cwmp)
 */
class GetCwmpConnReqPasswordCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString());
            cmd.setCmdAttr(0x00030201);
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
        return "tcapi show Cwmp";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        for (String l : res.split("\r\n")) {
            if (l.trim().startsWith("conReqPassword=")) {
                ret.put("key_param_tr069_request_pwd", CmdResultParser.extractValue(l, "="));
                break;
            }
        }
        return ret;
    }
}
