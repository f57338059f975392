/*
 * Queries the EPON registration link state. execute wraps a BeanOnuCmd tagged with E_GET_EPON_REG
 * and hands it to OnuCmdManager.sendCmd, setting this object as both the cmd comb and the cmd
 * parser. The same instance supplies the fixed text from buildCommand and turns the reply into a
 * ConstOnu.LinkState in parseResponse.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询注册状态
 * */
class EponRegStatusCommand implements CmdHandler {

    EponRegStatusCommand() {

    }

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager makes execute return without sending anything or throwing.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            // The ID is the enum ordinal, so it changes if the OnuCmdId constants are reordered.
            cmd.setCmdID(OnuCmdId.E_GET_EPON_REG.ordinal());
            cmd.setCmdName(OnuCmdId.E_GET_EPON_REG.toString());
            cmd.setCmdAttr(131329);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The rethrown exception keeps only the original toString text, followed by ":"
                // and the command name, so the caller can tell which command failed.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "epon status";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd)
            throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Every non-empty line is checked, and a later match overwrites an earlier one. The state
        // stays NoLink when no line matches. Checks run in the order Up, NoLink, Error, Disabled,
        // so a line containing both "Up" and "NoLink" counts as Up.
        String[] line = cmd.split("\r\n");
        ConstOnu.LinkState r_state = ConstOnu.LinkState.NoLink;
        for (String t : line) {
            if (!TextUtils.isEmpty(t)) {
                if (t.contains("Up"))
                    r_state = ConstOnu.LinkState.Up;
                else if (t.contains("NoLink"))
                    r_state = ConstOnu.LinkState.NoLink;
                else if (t.contains("Error"))
                    r_state = ConstOnu.LinkState.Error;
                else if (t.contains("Disabled"))
                    r_state = ConstOnu.LinkState.Disabled;
            }
        }
        ret.put("key_param_epon_reg_state", r_state);
        return ret;
    }
}
