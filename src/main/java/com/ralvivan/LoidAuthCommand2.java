package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * 查询LOID认证状态
 */
class LoidAuthCommand2 implements CmdHandler {

    /**
     * 获取认证状态命令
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
        cmd.setCmdID(OnuCmdId.G_GET_LOID_AUTH.ordinal());
        cmd.setCmdName(OnuCmdId.G_GET_LOID_AUTH.toString());
        cmd.setCmdAttr(65793);
        // Wait time is 17 * 1000 = 17000. The query handlers that never call setWaitTime do not
        // get this value.
        cmd.setWaitTime(17 * 1000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        // Unlike the other handlers here, a send failure propagates without the command name
        // appended.
        mgr.sendCmd(cmd);
    }

    /**
     * 生成命令
     *
     * @param params 参数
     * @return 命令行文本
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }

    /**
     * 解析返回的命令
     *
     * @param response 命令执行返回结果
     * @return 返回结果封装成map
     * @throws ParseException 解析发生的异常
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = response.split("\r\n");

        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // Only the first "Param value=" line is read; the break below ends the loop. With
                // no such line the auth-state key is absent.
                if (line.contains("Param value=")) {

                    String sState = OnuCmdUtil.splitValue(line, "=");
                    // A non-integer value makes parseInt throw NumberFormatException. It is
                    // unchecked and is not turned into a ParseException.
                    int iState = Integer.parseInt(sState);

                    // Codes 0 to 5 map one to one. Any other integer falls back to AUTH_INIT, the
                    // same as 0.
                    switch (iState) {
                        case 0:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_INIT);
                            break;
                        case 1:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_SUCCESS);
                            break;
                        case 2:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_LOID_NOT_EXIST);
                            break;
                        case 3:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_PASSWORD_ERROR);
                            break;
                        case 4:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_LOID_CONFLICT);
                            break;
                        case 5:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_REGISTER_COMPLETE);
                            break;
                        default:
                            ret.put("key_param_gpon_auth_state",
                                    ConstOnu.AuthState.AUTH_INIT);
                            break;
                    }
                    break;
                }
            }
        }
        return ret;
    }
}
