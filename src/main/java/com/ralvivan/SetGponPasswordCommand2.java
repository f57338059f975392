package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * 设置GPON 密码
 */
class SetGponPasswordCommand2 implements CmdHandler {

    /**
     * 发送设置GPON 密码命令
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
        cmd.setCmdID(OnuCmdId.G_SET_GPON_PASSWORD.ordinal());
        cmd.setCmdName(OnuCmdId.G_SET_GPON_PASSWORD.toString());
        cmd.setCmdAttr(66050);
        cmd.setWaitTime(17 * 1000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * 生成设置GPON 密码命令
     *
     * @param params 参数
     * @return 设置GPON 密码命令
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        // params must be non-null. A missing key is handled the same as an empty password.
        String snPwd = (String) params.get("key_param_gpon_sn_pwd");
        if (TextUtils.isEmpty(snPwd)) {
            // An empty or missing password sends a literal "" so the shell still passes one,
            // empty, argument.
            snPwd = "\"\"";
        } else {
            snPwd = shellQuote(snPwd);
        }

        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.Password %s", snPwd);
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * 解析设置GPON 密码 执行返回数据
     *
     * @param response 命令执行返回结果
     * @return 返回map
     * @throws ParseException 解析发生的异常
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = response.split("\r\n");

        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // Success only when some non-empty line contains "[ 0]". Any other output, even
                // non-empty, gives the fail map.
                if (line.contains("[ 0]")) {
                    return OnuCmdUtil.buildSuccessMap();
                }
            }
        }
        return OnuCmdUtil.buildFailMap();
    }
}
