/*
 * Reads the EPON MAC address from the device. execute wraps this handler in a BeanOnuCmd, passing
 * itself to both setCmdComb and setCmdParser, and hands it to OnuCmdManager.sendCmd. buildCommand
 * supplies fixed command text and ignores params. parseResponse turns the reply into a map holding
 * the MAC under "key_param_epon_mac", the same key SetEponMacCmd reads.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class GetEponMacCmd implements CmdHandler {

    private static final String TAG = GetEponMacCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        // A null manager makes execute return without sending anything.
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.E_GET_MAC.ordinal());
            cmd.setCmdName(OnuCmdId3.E_GET_MAC.toString());
            cmd.setCmdAttr(131585);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                // The rethrown message ends with the command name, so a caller can tell which
                // command failed.
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "setmac 2 32769";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        // A null or empty reply is reported as a ParseException at offset 0.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }

        LogUtil.debug(TAG, "CMD:" + response);
        // CRLF becomes a space so bytes wrapped onto the next line stay separated. For example,
        // "get tag: 00 1a 2b\r\n3c 4d 5e tag end" becomes "00:1A:2B:3C:4D:5E".
        String temp = response.replace("\r\n", " ");

        try {
            // MAC 字节位于 "get tag:" 与 "tag end" 之间，以空格分隔
            int begin = temp.indexOf("get tag:");
            int end = temp.indexOf("tag end");
            // If either marker is missing, the returned map is empty.
            if (begin > -1 && end > -1) {
                String mac = temp.substring("get tag:".length() + begin, end);
                mac = mac.trim().replace(" ", ":");
                // Locale.ENGLISH keeps upper-casing the same whatever the device locale is.
                mac = mac.toUpperCase(Locale.ENGLISH);
                ret.put("key_param_epon_mac", mac);
                LogUtil.debug(TAG, "MAC:" + mac);
            }
        } catch (NullPointerException e) {
            LogUtil.error(TAG, e.getMessage());
        }

        return ret;
    }

}
