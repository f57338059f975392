package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hisense: 读取ACS注册进度 (tcapi show deviceAccount_Entry)
 */
class GetAcsRegisteCmd3 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_ACS_REGISTE.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_ACS_REGISTE.toString());
            cmd.setCmdAttr(0x00030101);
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
        return "tcapi show deviceAccount_Entry";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        int registerStatus = 99;
        int registerResult = 99;
        for (String l : res.split("\r\n")) {
            if (l.contains("registerStatus") && CmdResultParserBase.isNumeric(CmdResultParser.parseValue(l))) {
                registerStatus = Integer.parseInt(CmdResultParser.parseValue(l));
            } else if (l.contains("registerResult") && CmdResultParserBase.isNumeric(CmdResultParser.parseValue(l))) {
                registerResult = Integer.parseInt(CmdResultParser.parseValue(l));
            }
        }
        // registerStatus/registerResult 换算为注册进度
        String state;
        switch (registerStatus) {
            case 0:
                state = registerResult == 1 ? "REGISTER_OK"
                        : registerResult == 2 ? "REGISTER_DOWN_BUSINESS_FAIL" : "REGISTER_OK_DOWN_BUSINESS";
                break;
            case 1:
                state = "REGISTER_NOMATCH_NOLIMITED";
                break;
            case 2:
                state = "REGISTER_NOUSER_NOLIMITED";
                break;
            case 3:
                state = "REGISTER_NOACCOUNT_NOLIMITED";
                break;
            case 4:
                state = "REGISTER_TIMEOUT";
                break;
            case 5:
                state = "REGISTER_REGISTED";
                break;
            case 99:
                state = "REGISTER_POK";
                break;
            default:
                state = "REGISTER_OLT";
                break;
        }
        return OnuCmdUtil.parseRegisterProgress(state);
    }
}
