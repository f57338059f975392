package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hisense: 用LOID发起ACS注册 (prolinecmd acsreg)
 */
class AcsRegisterCmd2 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_SET_ACS_REGISTE.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_SET_ACS_REGISTE.toString());
            cmd.setCmdAttr(0x00030202);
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
        return "prolinecmd acsreg";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        return CmdResultParser.parseErrorResult(res, "Usage:");
    }
}
