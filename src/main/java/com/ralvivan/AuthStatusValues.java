/*
 * Reads the ONU's PON link state and turns it into an EponAuthStatus. setManager registers a
 * prompt command for E_GET_AUTHSTATUS that carries this object as its parser, and buildCommand
 * supplies the fixed tcapi query. getValue maps the reply's phyStatus and trafficStatus lines onto
 * one of three register/authenticate states.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class AuthStatusValues implements OnuConfigValues {


    @Override
    public void setManager(CommandManager manager) {
        // A null manager means nothing is registered, and no error is raised.
        if (manager != null) {
            final AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.E_GET_AUTHSTATUS.ordinal();
            cmd.name = CommandId.E_GET_AUTHSTATUS.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        //"tcapi show XPON_Common"
        return "tcapi show XPON_Common";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        String phyStatus, trafficStatus;

        EponAuthStatus mEponAuthStatus = new EponAuthStatus();
        //默认是未注册未认证
        mEponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);

        if (TextUtils.isEmpty(response))
            throw new ParseException("命令没有返回", 0);
        // Lines are split on CRLF only. Both values default to "down", so a missing key reads as
        // link down. A line that contains both keys counts as phyStatus, because that test runs
        // first.
        String[] ss = response.split("\r\n");
        phyStatus = trafficStatus = "down";
        for (String s : ss) {
            if (TextUtils.isEmpty(s))
                continue;
            if (s.contains("phyStatus"))
                phyStatus = ResultParser.getValueAfter(s, "=");
            else if (s.contains("trafficStatus"))
                trafficStatus = ResultParser.getValueAfter(s, "=");
        }
        // Example: phyStatus=up with trafficStatus=down gives ONU_REGISTERED_UNAUTHENTICATED, and
        // both up gives ONU_REGISTERED_AUTHENTICATED. "down" is tested before "up", and a value
        // matching neither keeps the default state set above.
        if (phyStatus.contains("down"))
            mEponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        else if (phyStatus.contains("up")) {
            if (trafficStatus.contains("down"))
                mEponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            else if (trafficStatus.contains("up"))
                mEponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
        }
        // This is an unchecked cast, so the caller's V must accept an EponAuthStatus.
        return (V) mEponAuthStatus;
    }
}
