/*
 * Registers a GPON-only descriptor that runs "tcapi show XPON_Common" and turns its output into a
 * GponAuthStatus. The physical and traffic status lines decide whether the ONU counts as
 * unregistered, as registered but unauthenticated, or as registered and authenticated.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class GetAuthStatusCommand implements OnuConfigValues {

    /**
     * Adds one descriptor indexed by the G_GET_AUTHSTATUS ordinal, with this object as its parser;
     * a null manager registers nothing.
     */
    @Override
    public void setManager(CommandManager manager) {

        if(manager != null){

            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.G_GET_AUTHSTATUS.ordinal();
            cmd.name = CommandId.G_GET_AUTHSTATUS.toString();
            // GPON command flag
            cmd.retryCount = 65536;
            cmd.timeout = 17*1000;
            cmd.timeout = 17*1000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... rawValue) {
        return "tcapi show XPON_Common";
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {
        GponAuthStatus mGponAuthStatus = new GponAuthStatus();
        mGponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if(TextUtils.isEmpty(cmd)){
            throw new ParseException("命令没有返回",0);
        }
        String[] lines = cmd.split("\r\n");

        // Both default to "down", so a missing line makes the branches below treat that link as
        // down.
        String phyStatus = "down";
        String trafficStatus =  "down";

        for(String l : lines){
            if(TextUtils.isEmpty(l))
                continue;
            // phyStatus is tested first, so a line naming both keys is read only as phyStatus.
            if(l.contains("phyStatus")){
                phyStatus = ResultParser.getValueAfter(l,"=");
            }else if(l.contains("trafficStatus")){
                trafficStatus = ResultParser.getValueAfter(l,"=");
            }
        }

        // Example: phyStatus=up with trafficStatus=down gives ONU_REGISTERED_UNAUTHENTICATED; a
        // phyStatus value holding neither word keeps the unregistered default.
        if(phyStatus.contains("down")){
            mGponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        }else if(phyStatus.contains("up")){
            if(trafficStatus.contains("down")){
                mGponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            }else if(trafficStatus.contains("up")){
                mGponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }
        }

        return (V) mGponAuthStatus;
    }
}
