package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * Maps the numeric LOID authentication state to LoidAuthStatus. Empty output, or output with no
 * "Param value=" line, throws ParseException.
 */
class LoidAuthStateCommand implements OnuConfigValues {

    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_GET_LOID_AUTH.ordinal();
            shellCommand.name = OnuCommand.G_GET_LOID_AUTH.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.timeout = 17000;
            shellCommand.parser = this;
            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        if (!TextUtils.isEmpty(response)) {
            LoidAuthStatus failCause = new LoidAuthStatus();
            failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
            String[] line = response.split("\r\n");
            for (String s : line) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.contains("Param value=")) {
                        String state = OnuCommandUtil.splitValue(s, "=");
                        // A value that is not an integer throws NumberFormatException here, not
                        // ParseException.
                        int iState = Integer.parseInt(state);
                        // Codes 0 to 5 map one to one. Any other integer falls back to
                        // FAIL_AUTH_INIT, the same as 0.
                        switch (iState) {
                            case 0:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                                break;
                            case 1:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                                break;
                            case 2:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                                break;
                            case 3:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                                break;
                            case 4:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                                break;
                            case 5:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE);
                                break;
                            default:
                                failCause.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                                break;
                        }

                        // Only the first "Param value=" line is used, and the result is returned
                        // from inside the loop.
                        return (V) failCause;
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
