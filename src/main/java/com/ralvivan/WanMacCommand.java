/*
 * Reads the device's MAC address listing and picks out five entries by fixed label. execute sends
 * this handler through the command manager as both builder and parser, and buildCommand returns a
 * fixed query. parseResponse scans each reply line for text around "is set to". The result always
 * holds all five keys, with an empty string for any label that is not found.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class WanMacCommand implements CmdHandler {
    private static final String TAG = WanMacCommand.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId3.EG_GET_WAN_MAC.ordinal());
            cmd.setCmdName(OnuCmdId3.EG_GET_WAN_MAC.toString());
            cmd.setCmdAttr(197121);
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
        return "setmac show";
    }

    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {

        HashMap<String, Object> ret = new HashMap<>();
        String wan_mac1 = "";
        String wan_mac2 = "";
        String wan_mac3 = "";
        String wan_mac4 = "";
        String wan_mac5 = "";
        // A null or empty reply raises ParseException at offset 0 instead of returning a map of
        // empty strings.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = response.split("\r\n");
        if (line.length > 0) {
            for (String t : line) { // 切割每一行
                LogUtil.debug(TAG,"wan mac:" + t);
                // Splitting on the phrase rather than on colons keeps the address whole: "MAC1[ID:
                // 256] is set to 00:11:22:33:44:55" gives the label and "00:11:22:33:44:55" after
                // trimming.
                String[] tw = t.split("is set to");
                if (tw.length > 1) {
                    tw[1] = tw[1].trim(); // 去掉前后的空格
                    // Labels are matched with contains, including their exact spacing, so an ID
                    // padded differently leaves that MAC empty. A later matching line replaces an
                    // earlier one.
                    if (tw[0].contains("MAC1[ID:   256]") && tw.length > 1) {
                        wan_mac1 = tw[1].trim();
                    }
                    if (tw[0].contains("MAC2[ID:   257]") && tw.length > 1) {
                        wan_mac2 = tw[1].trim();
                    }
                    if (tw[0].contains("MAC3[ID:   258]") && tw.length > 1) {
                        wan_mac3 = tw[1].trim();
                    }
                    if (tw[0].contains("MAC4[ID:   259]") && tw.length > 1) {
                        wan_mac4 = tw[1].trim();
                    }
                    if (tw[0].contains("MAC5[ID:   260]") && tw.length > 1) {
                        wan_mac5 = tw[1].trim();
                    }
                }
            }
        }

        // Every key is written even when no line matched, so readers get an empty string rather
        // than a missing key.
        ret.put("key_param_pon_mac1", wan_mac1);
        ret.put("key_param_pon_mac2", wan_mac2);
        ret.put("key_param_pon_mac3", wan_mac3);
        ret.put("key_param_pon_mac4", wan_mac4);
        ret.put("key_param_pon_mac5", wan_mac5);
        return ret;
    }
}
