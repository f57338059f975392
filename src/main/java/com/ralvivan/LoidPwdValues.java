/*
 * Sets the LOID password on the ONU. setManager registers a prompt command for
 * EG_SET_XPON_LOID_AUTH_INFO_PWD with this object as parser. buildCommand quotes the password into
 * a prolinecmd line for the current PON type, and getValue passes the reply to
 * ResultParser.parseCommandResult.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class LoidPwdValues implements OnuConfigValues {
    LoidPwdValues() {
    }

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            final AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal();
            cmd.name = CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // args[0] must be a non-empty String; null or empty aborts with a RuntimeException before
        // any text is built.
        args= CommandUtils.requireArgs(1,args);
        String pwd = (String) args[0];
        if (TextUtils.isEmpty(pwd))
            throw new RuntimeException("没有找到设置的loid参数值");

        String pon = "gpon";
        // Only EPON switches the prefix; every other PON type keeps gpon, giving e.g. "prolinecmd
        // gponloidpwd set 'abc'".
        if (OnuStatus.getInstance().getPonType() == OnuConst.PonType.EPON)
            pon = "epon";

        return String.format("prolinecmd %sloidpwd set %s", pon, shellQuote(pwd));
    }

    /**
     * Wraps the value in single quotes and rewrites each ' as '\'' so the shell sees one literal
     * argument; for example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
