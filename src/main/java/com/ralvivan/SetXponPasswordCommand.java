/*
 * Registers a GPON-only descriptor that sets the xPON password through prolinecmd and reports
 * success when the reply has a "writeflash:" line. The password comes from a GponAuthInfo passed
 * as the first argument.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;

import java.text.ParseException;

class SetXponPasswordCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {

        if(manager != null){

            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.G_SET_GPON_PASSWORD.ordinal();
            cmd.name = CommandId.G_SET_GPON_PASSWORD.toString();
            // GPON command flag
            cmd.retryCount = 65536;
            cmd.timeout = 17*1000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... rawValue) {

        GponAuthInfo mGponAuthInfo = (GponAuthInfo) rawValue[0];
        String snPwd = null;
        if(mGponAuthInfo != null){
            snPwd = mGponAuthInfo.getPassword();
            // An empty password is sent as a pair of double quotes so the shell still receives one
            // empty argument.
            if(TextUtils.isEmpty(snPwd)){
                snPwd = "\"\"";
            }else{
                snPwd = shellQuote(snPwd);
            }
        }
        return String.format("prolinecmd xponpwd set %s",snPwd);
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell passes
     * it literally; for example, it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {
        if(TextUtils.isEmpty(cmd)){
            throw new ParseException("命令没有返回",0);
        }
        String[] lines = cmd.split("\r\n");
        for(String l : lines){
            if(!TextUtils.isEmpty(l) && l.contains("writeflash:")){
               return (V) ResultParser.successResult();
            }
        }

        // Non-empty output without writeflash: is a failure rather than an exception.
        return (V) ResultParser.failureResult();
    }
}
