package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * gpon 注册状态
 */
class GponRegStateCmd implements CmdHandler {
    /**
     * Unlike the setters, this sets no wait time, and send errors pass through without the command
     * name added.
     */
    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.G_GET_GPON_REG.ordinal());
        cmd.setCmdName(OnuCmdId2.G_GET_GPON_REG.toString());
        cmd.setCmdAttr(65793);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        mOnuCmdManager.sendCmd(cmd);
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }

        String line[] = cmd.split("\r\n");
        // The state stays REG_INIT when no "ONU State:" line is found, or when that line names
        // none of O1 to O8.
        ConstOnu.RegState r_state = ConstOnu.RegState.REG_INIT;
        for (String t : line) {
            if (!TextUtils.isEmpty(t) && t.contains("ONU State:")) {
                // Codes are checked from O1 upward and the first match wins. Only the first "ONU
                // State:" line is read, because of the break below.
                if (t.contains("O1")) {
                    r_state = ConstOnu.RegState.REG_INIT;
                } else if (t.contains("O2")) {
                    r_state = ConstOnu.RegState.REG_STANDBY;
                } else if (t.contains("O3")) {
                    r_state = ConstOnu.RegState.REG_SN;
                } else if (t.contains("O4")) {
                    r_state = ConstOnu.RegState.REG_RANGING;
                } else if (t.contains("O5")) {
                    r_state = ConstOnu.RegState.REG_OPERATION;
                } else if (t.contains("O6")) {
                    r_state = ConstOnu.RegState.REG_POPUP;
                } else if (t.contains("O7")) {
                    r_state = ConstOnu.RegState.REG_EMERGENCY_STOP;
                } else if (t.contains("O8")) {
                    r_state = ConstOnu.RegState.REG_INVALID_STATE;
                }

                break;
            }
        }

        ret.put("key_param_gpon_reg_state", r_state);
        return ret;
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "ponmgr gpon get info";
    }


}
