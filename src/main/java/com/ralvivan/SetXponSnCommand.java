/*
 * Registers a GPON-only descriptor that sets the xPON serial number through prolinecmd from the
 * GponAuthInfo given as first argument, and treats a reply line containing "writeflash:" as
 * success.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;

import java.text.ParseException;

class SetXponSnCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {

        if(manager != null){

            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.G_SET_GPON_SN.ordinal();
            cmd.name = CommandId.G_SET_GPON_SN.toString();
            // GPON command flag
            cmd.retryCount = 65536;
            cmd.timeout = 17*1000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... rawValue) {
        // rawValue must hold at least one element and it must be a GponAuthInfo; a null one raises
        // RuntimeException instead of building a command.
        GponAuthInfo mGponAuthInfo = (GponAuthInfo) rawValue[0];
        if(mGponAuthInfo == null){
            throw new RuntimeException("参数为空sn prefix");
        }else{
            String sn = mGponAuthInfo.getSn();
            return String.format("prolinecmd xponsn set %s",shellQuote(sn));
        }
    }

    /**
     * Same single-quote escaping as the password command, except that null passes through as null.
     */
    private static String shellQuote(String value) {
        if (value == null) {
            return null;
        }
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

        // Any non-empty reply lacking writeflash: counts as failure.
        return (V) ResultParser.failureResult();
    }
}
