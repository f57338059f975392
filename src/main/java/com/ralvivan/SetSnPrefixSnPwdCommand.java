package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * 设置GPON SN和密码
 */
class SetSnPrefixSnPwdCommand implements CmdHandler {

    /**
     * 发送设置 GPON SN和密码命令
     *
     * @param mgr 发送命令对象
     * @throws Exception 发送命令失败的异常
     */
    @Override
    public void execute(OnuCmdManager mgr) throws Exception {
        if (mgr == null) {
            return;
        }
        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId.G_SET_SN_PREFIX_SN_PWD.ordinal());
        cmd.setCmdName(OnuCmdId.G_SET_SN_PREFIX_SN_PWD.toString());
        cmd.setCmdAttr(66050);
        cmd.setWaitTime(17*1000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * 生成  设置GPON SN和密码命令 参数 SN前缀 SN号 和密码
     *
     * @param params 参数
     * @return 参数判断后的命令
     */
    @Override
    public String buildCommand(Map<String, Object> params) {

        // Only the prefix key is checked. A missing SN reaches joinChunks as null.
        if (params == null || !params.containsKey("key_param_gpon_sn_prefix")) {
            throw new RuntimeException("参数为空sn prefix");
        }

        String snPrefix = (String) params.get("key_param_gpon_sn_prefix");
        String sn = (String) params.get("key_param_gpon_sn");
        // Only the prefix is hex-encoded. The SN is used as given, in the hex form GponSnCommand3
        // stores.
        String hexSnPrefix = OnuCmdUtil.toHex(snPrefix);

        String cmd;
        //如果有password参数 使用该密码，否则使用默认密码
        if (params.containsKey("key_param_gpon_sn_pwd")) {
            String snPwd = (String) params.get("key_param_gpon_sn_pwd");
            // When the password key is present, the value must be exactly 10 characters. Null,
            // empty or any other length throws.
            if (TextUtils.isEmpty(snPwd) || snPwd.length() != 10) {
                throw new RuntimeException("SN pwd 的位数必须是10位");
            }
            // 16进制的SnPrefix和SN合并后每2位字符用'-'分隔
            cmd = String.format("gponsn --sn %s --password %s",
                    shellQuote(String.valueOf(OnuCmdUtil.joinChunks("-", 2, hexSnPrefix, sn))),
                    OnuCmdUtil.joinChunks("-", 2, OnuCmdUtil.toHex(snPwd)));
        } else {
            // With no password key, the 10-pair default value is sent.
            cmd = String.format("gponsn --sn %s --password %s", shellQuote(String.valueOf(OnuCmdUtil.joinChunks("-", 2, hexSnPrefix, sn))), "20-20-20-20-20-20-20-20-20-20");
        }

        return cmd;
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 解析  设置GPON SN SN密码命令返回结果
     *
     * @param response 命令执行返回结果
     * @return 返回map
     * @throws ParseException 解析发生的异常
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        // Unlike the OMCI handlers, the real device response decides the result.
        return OnuCmdUtil.parseSuccess(response);
    }
}
