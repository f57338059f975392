/*
 * Sends "addr show" and takes any line that looks like a colon-separated MAC address. It converts
 * that line with OnuCmdUtil.toEponMac and stores the result under the EPON MAC key. The parameter
 * map is ignored and no wait time is set.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取mac地址
 *
 * 只能获取wan口的mac地址
 */
class GetBaseMacCmd implements CmdHandler {
    private static final String TAG = GetBaseMacCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId.EG_GET_BASE_MAC.ordinal());
            cmd.setCmdName(OnuCmdId.EG_GET_BASE_MAC.toString());
            cmd.setCmdAttr(197121);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);
            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString()+":"+cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        return "addr show";
    }

    @Override
    public HashMap<String, Object> parseResponse(String rsp) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] array = rsp.split("\r\n");
        for (String str : array) {
            // Every line is logged before filtering, empty ones included.
            LogUtil.debug(TAG, "wan mac:" + str);
            if (!TextUtils.isEmpty(str)) {
                // A line counts when it splits into exactly six parts, as "00:11:22:33:44:55"
                // does. Trailing empty parts are dropped by split, so a line ending in one extra
                // colon also passes.
                if (str.split(":").length == 6) {
                    String mac = OnuCmdUtil.toEponMac(str);
                    // There is no break, so when several lines match, the last one overwrites the
                    // earlier ones.
                    ret.put("key_param_epon_mac", mac);
                }
            }
        }
        return ret;
    }
}
