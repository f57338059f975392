package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets the LOID on the ONU. This one object both builds the command text and parses the reply.
 */
class EponLoidCmd implements CmdHandler {
    @Override
    public void execute(final OnuCmdManager mOnuCmdManager) throws Exception {
        // A null manager makes this a silent no-op.
        if (mOnuCmdManager == null) {
            return;
        }

        BeanOnuCmd cmd = new BeanOnuCmd();
        cmd.setCmdID(OnuCmdId2.EG_SET_XPON_LOID.ordinal());
        cmd.setCmdName(OnuCmdId2.EG_SET_XPON_LOID.toString());
        cmd.setCmdAttr(197122);
        cmd.setWaitTime(17000);
        cmd.setCmdComb(this);
        cmd.setCmdParser(this);
        try {
            mOnuCmdManager.sendCmd(cmd);
        } catch (Exception e1) {
            // The exception is rethrown with the original toString, then ":" and the command name.
            // The original exception is not attached as the cause.
            throw new Exception(e1.toString() + ":" + cmd.getCmdName());
        }
    }

    @Override
    public String buildCommand(Map<String, Object> param) {
        if (param == null || !param.containsKey("key_param_epon_loid")) {
            throw new RuntimeException("没有找到设置的loid参数值");
        }

        String loid = (String) param.get("key_param_epon_loid");
        String cmd = "gpon";
        // Only an EPON ONU gets the "epon" prefix; every other type uses "gpon". Example: EPON
        // with loid abc gives prolinecmd eponloid set 'abc'.
        if (OnuState.getInstance().getOnuType() == OnuState.ONUTYPE.EPON) {
            cmd = "epon";
        }

        return String.format("prolinecmd %sloid set %s", cmd, shellQuote(loid));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\''. For example, a'b
     * becomes 'a'\''b'. A null value becomes the quoted text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public HashMap<String, Object> parseResponse(String cmd) throws ParseException {
        return CmdResultParser.parsePromptResult(cmd);
    }
}
