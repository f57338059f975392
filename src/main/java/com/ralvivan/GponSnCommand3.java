package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * 查询GPON SN和密码
 */
class GponSnCommand3 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager mgr) throws Exception {
        if (mgr == null) {
            return;
        }
        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId.G_GET_SN_PREFIX_SN_PWD.ordinal());
        cmd.setCmdName(OnuCmdId.G_GET_SN_PREFIX_SN_PWD.toString());
        cmd.setCmdAttr(66049);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * @param params null
     * @return cmd
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        return "gponsn show";
    }

    /**
     * parse response
     *
     * @param response response information
     * @return response map
     * @throws ParseException parse exception
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");

        String valueStr;
        for (String l : lines) {
            if (l.contains("GPON SN")) {
                valueStr = OnuCmdUtil.splitValue(l, ":");
                if (!TextUtils.isEmpty(valueStr)) {
                    // 去掉'-'后共16位十六进制：前8位为SN前缀，后8位为SN
                    String snUn = valueStr.replace("-", "");
                    // Example: "48-57-54-43-12-34-56-78" becomes "4857544312345678". "48575443"
                    // goes through fromHex and "12345678" is stored unchanged. Any other length
                    // adds neither key.
                    if (snUn.length() == 16) {
                        ret.put("key_param_gpon_sn_prefix",
                                OnuCmdUtil.fromHex(snUn.substring(0, 8)));
                        ret.put("key_param_gpon_sn",
                                snUn.substring(8));
                    }
                }
            } else if (l.contains("GPON Password")) {
                // 默认密码 20-20-20-20-20-20-20-20-20-20 不返回
                String pwd = OnuCmdUtil.splitValue(l, ":");
                // For the default value the key is left out, so callers cannot tell the default
                // apart from a missing line.
                if (!"20-20-20-20-20-20-20-20-20-20".equals(pwd)) {
                    ret.put("key_param_gpon_sn_pwd",
                            OnuCmdUtil.fromHex(pwd.replace("-", "")));
                }
            }
        }
        return ret;
    }
}
