package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class GponRegCommand implements OnuConfigValues {

    /**
     * No timeout is set here, unlike most of the sibling commands.
     */
    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_GET_GPON_REG.ordinal();
            shellCommand.name = OnuCommand.G_GET_GPON_REG.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = response.split("\r\n");
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        // These defaults are returned if no line carries a state code.
        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // A later matching line overrides the state set by an earlier one.
        for (String val : line) {
            if (!TextUtils.isEmpty(val)) {
                // These are substring tests checked from O1 to O8, so a line holding several codes
                // takes the lowest one.
                if (val.contains("O1")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                } else if (val.contains("O2")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                } else if (val.contains("O3")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                } else if (val.contains("O4")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                } else if (val.contains("O5")) {
                    // Only O5 sets registered/authenticated, and no later line resets it. Once any
                    // line has O5, the auth state stays registered even if RegStatus changes
                    // afterwards.
                    gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                } else if (val.contains("O6")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                } else if (val.contains("O7")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                } else if (val.contains("O8")) {
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
                }
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String buildCommand(Object... args) {
        return "gpon status";
    }

}
