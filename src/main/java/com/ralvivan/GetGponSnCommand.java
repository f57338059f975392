/*
 * Registers a GPON-only descriptor that runs "prolinecmd xponsn display" and returns the trimmed
 * text after the colon on the first line containing "XponSN:".
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class GetGponSnCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {

        if(manager != null){

            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.G_GET_GPON_SN.ordinal();
            cmd.name = CommandId.G_GET_GPON_SN.toString();
            // GPON command flag
            cmd.retryCount = 65536;
            cmd.timeout = 17*1000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... rawValue) {
        return "prolinecmd xponsn display";
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {
        if(!TextUtils.isEmpty(cmd)){
            String[] lines = cmd.split("\r\n");

            for(String l : lines){
                if(TextUtils.isEmpty(l))
                    continue;
                // Only the field between the first and second colon is returned; with nothing
                // after the colon the result is an empty string.
                if(l.contains("XponSN:")){
                    return (V) ResultParser.getValueAfter(l,":");
                }
            }
        }
        // Thrown both for empty output and when no XponSN line appears.
        throw new ParseException("命令没有返回",0);
    }
}
