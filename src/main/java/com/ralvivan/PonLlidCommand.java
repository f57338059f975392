/*
 * Reads the LLID of the PON port. execute queues a BeanOnuCmd for E_GET_PON_INFO_LLID with this
 * object as comb and parser, and buildCommand sends a three-line shell sequence. parseResponse
 * finds the "llid:" line and stores its value under key_param_llid.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询PON口信息
 * 
 * */
class PonLlidCommand implements CmdHandler {

    PonLlidCommand() {

    }

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.E_GET_PON_INFO_LLID.ordinal());
            cmd.setCmdName(OnuCmdId.E_GET_PON_INFO_LLID.toString());
            cmd.setCmdAttr(131073);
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
        // Enters the shell, runs eponctl llid 0, then exits; the "\r\n" separators put each
        // command on its own line.
        return "sh\r\neponctl llid 0\r\nexit";
    }

    /***************
     * # sh\r\n# eponctl llid 0\r\nllid: 0x0\r\nmode: 0\r\naddr: 00:00:00:00:00:00\r\nepon funs
     * 00[ 168]\r\n# exit\r\n
     */
    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        if (TextUtils.isEmpty(cmd)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = cmd.split("\r\n");
        for (String t : line) {
            if (!TextUtils.isEmpty(t)) {
                // In the sample reply above, the echoed "# eponctl llid 0" line has no colon after
                // llid and is skipped, while "llid: 0x0" matches.
                if (t.contains("llid:")) {
                    // "llid: 0x0" splits on single spaces into ["llid:", "0x0"], and the second
                    // token goes to OnuCmdUtil.splitValue with ":". A line with no space yields
                    // one token and is ignored. Later matching lines overwrite earlier ones.
                    String[] lr = t.split(" ");
                    if (lr != null && lr.length >= 2)
                        ret.put("key_param_llid", OnuCmdUtil.splitValue(lr[1], ":"));
                }
            }
        }
        return ret;
    }
}
