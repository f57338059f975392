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
 * GPON注册状态
 */
class GponRegStateCommand implements CmdHandler {

    /**
     * 发送获取pon注册状态命令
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
        cmd.setCmdID(OnuCmdId.G_GET_GPON_REG.ordinal());
        cmd.setCmdName(OnuCmdId.G_GET_GPON_REG.toString());
        cmd.setCmdAttr(65793);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            // Only the cause's toString text is kept, with the command name appended. The original
            // exception is not attached as the cause.
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * 生成命令
     *
     * @param params 参数
     * @return 命令行文本
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        return "gpon status";
    }

    /*
     * 解析返回的命令
     */
    @Override
    public HashMap<String, Object> parseResponse(String response) throws ParseException {

        HashMap<String, Object> ret = new HashMap<>();

        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }

        // The response is split on CRLF only. Output with bare LF line ends arrives as one line.
        String[] lines = response.split("\r\n");

        // 根据返回中的 O1~O8 状态码确定注册状态，以最后出现的为准
        ConstOnu.RegState r_state = ConstOnu.RegState.REG_INIT;
        // A later line overrides an earlier one. Within a line the else-if order means the lowest
        // code wins. contains() also matches longer tokens, for example "O10" contains "O1". With
        // no match the state stays REG_INIT, so the key is always present.
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (line.contains("O1")) {
                    r_state = ConstOnu.RegState.REG_INIT;
                } else if (line.contains("O2")) {
                    r_state = ConstOnu.RegState.REG_STANDBY;
                } else if (line.contains("O3")) {
                    r_state = ConstOnu.RegState.REG_SN;
                } else if (line.contains("O4")) {
                    r_state = ConstOnu.RegState.REG_RANGING;
                } else if (line.contains("O5")) {
                    r_state = ConstOnu.RegState.REG_OPERATION;
                } else if (line.contains("O6")) {
                    r_state = ConstOnu.RegState.REG_POPUP;
                } else if (line.contains("O7")) {
                    r_state = ConstOnu.RegState.REG_EMERGENCY_STOP;
                } else if (line.contains("O8")) {
                    r_state = ConstOnu.RegState.REG_INVALID_STATE;
                }
            }
        }

        ret.put("key_param_gpon_reg_state", r_state);
        return ret;
    }
}
