/*
 * Reads the XPON node and reports "Normal" or "Los" under key_param_loss_info, based on its
 * LinkSta line. With no LinkSta line the key is absent, and if the line repeats the last one wins.
 * execute appends the command name to any send failure.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetOpticalStateCmd implements CmdHandler {

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_OPTICAL_STATE.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_OPTICAL_STATE.toString());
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
        return "tcapi show XPON";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] value = res.split("\r\n");
        for (String val : value) {
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            if (val.contains("LinkSta")) {
                String v = CmdResultParser.parseValue(val);
                String r = "Normal";
                // The test is contains, not equality. A value of 0 gives Los, 1 or an empty value
                // gives Normal, and 10 also gives Los because it holds a 0 digit.
                if (!TextUtils.isEmpty(v) && v.contains("0")) {
                    r = "Los";
                }
                ret.put("key_param_loss_info", r);
            }
        }
        return ret;
    }

}
