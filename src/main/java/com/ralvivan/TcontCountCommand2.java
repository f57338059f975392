package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * BCM96838 Broadband Router
 *
 * ActualTcontNum
 */
class TcontCountCommand2 implements CmdHandler {

    @Override
    public void execute(OnuCmdManager mgr) throws Exception {
        if (mgr == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId.G_GET_PON_TCONT_COUNT.ordinal());
        cmd.setCmdName(OnuCmdId.G_GET_PON_TCONT_COUNT.toString());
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
     * parse Response
     *
     * @param response response string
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

        // Stays 0 when there is no value line, the value is empty, or it is not numeric.
        int tContCount = 0;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("Param value")) {
                        // The first "Param value" line ends the search. An empty value after "="
                        // leaves the count at 0.
                        String sTcontCount = OnuCmdUtil.splitValue(line, "=");
                        if (TextUtils.isEmpty(sTcontCount)) {
                            break;
                        }
                        sTcontCount = sTcontCount.trim();
                        if (!TextUtils.isEmpty(sTcontCount)) {
                            // isNumeric guards parseInt, so non-numeric text leaves 0 rather than
                            // throwing.
                            if (CmdResultParserBase.isNumeric(sTcontCount)) {
                                tContCount = Integer.parseInt(sTcontCount);
                            }
                        }
                        break;
                    }
                }
            }
        }

        ret.put("key_param_tcont_count", tContCount);
        return ret;
    }

    /**
     * @param params 参数
     * @return 命令
     */
    @Override
    public String buildCommand(Map<String, Object> params) {
        // Reads only AniG instance 1. The command takes no parameters.
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber";
    }
}
