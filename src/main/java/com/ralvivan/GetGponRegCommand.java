/*
 * Registers a GPON-only descriptor that runs "ponmgr gpon get info" and maps the "ONU State:" line
 * to a GponAuthStatus registration state. Output with no such line still returns a status, left at
 * REG_INIT.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

class GetGponRegCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {

        if(manager != null){

            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.G_GET_GPON_REG.ordinal();
            cmd.name = CommandId.G_GET_GPON_REG.toString();
            // GPON command flag
            cmd.retryCount = 65536;
            cmd.timeout = 17*1000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... rawValue) {
        return "ponmgr gpon get info";
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {
        if(TextUtils.isEmpty(cmd)){
            throw new ParseException("命令没有返回",0);
        }
        // Splitting is on CRLF only; output with bare newlines stays one element, so the state
        // checks below then search the whole text.
        String[] line = cmd.split("\r\n");
        GponAuthStatus mGponAuthStatus = new GponAuthStatus();
        mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        for(String t : line){
            if(! TextUtils.isEmpty(t) && t.contains("ONU State:")) {
                // ONU states O1..O8
                if(t.contains("O1")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                }else if(t.contains("O2")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                }else if(t.contains("O3")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                }else if(t.contains("O4")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                }else if(t.contains("O5")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                }else if(t.contains("O6")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                }else if(t.contains("O7")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                }else if(t.contains("O8")){
                    mGponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
                }
                // Only the first "ONU State:" line is used; a state outside O1 to O8 leaves
                // REG_INIT.
                break;
            }
        }
        return (V) mGponAuthStatus;
    }
}
