package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * Allocate ID
 */
class TcontAllocIdCommand2 implements CmdHandler {

    /**
     * 获取ALLOCID命令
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
        cmd.setCmdID(OnuCmdId.G_GET_PON_TCONT_ALLOCID.ordinal());
        cmd.setCmdName(OnuCmdId.G_GET_PON_TCONT_ALLOCID.toString());
        cmd.setCmdAttr(65537);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mgr.sendCmd(cmd);
        } catch (Exception e) {
            throw new Exception(e.toString() + ":" + cmd.getCmdName());
        }
    }

    /**
     * parse response
     *
     * @param response cmd execute response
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

        // Stays 0 when there is no value line, the value is empty, or it is not numeric. A result
        // of 0 cannot be told from a missing value.
        int allocId = 0;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    // The first line containing "Param value" is used and the loop stops there,
                    // whether or not it parsed.
                    if (line.contains("Param value")) {
                        String sTcontCount = OnuCmdUtil.splitValue(line, "=");
                        if (TextUtils.isEmpty(sTcontCount)) {
                            break;
                        }
                        sTcontCount = sTcontCount.trim();
                        if (!TextUtils.isEmpty(sTcontCount)) {
                            if (CmdResultParserBase.isNumeric(sTcontCount)) {
                                allocId = Integer.parseInt(sTcontCount);
                            }
                        }
                        break;
                    }
                }
            }
        }
        // This key is spelled "tcount", unlike "key_param_tcont_count" in TcontCountCommand2.
        // Readers must use this exact spelling.
        ret.put("key_param_tcount_allocid", allocId);
        return ret;
    }

    /**
     * 获取allocid命令
     *
     * @param params cmd params
     * @return cmd
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        // params must be non-null. The value must be an Integer: another type throws
        // ClassCastException, and null fails when unboxed.
        if (!params.containsKey("key_param_tcont_num")) {
            throw new RuntimeException("参数不正确");
        }
        int tcontNum = (Integer) params.get("key_param_tcont_num");
        // Locale.ENGLISH keeps %d in ASCII digits. Example: tcontNum 2 gives "...TCont.2.AllocId".
        String command = String.format(Locale.ENGLISH,
                "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.TCont.%d.AllocId",
                tcontNum);
        return command;
    }
}
