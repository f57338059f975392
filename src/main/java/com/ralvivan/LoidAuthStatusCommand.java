package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

class LoidAuthStatusCommand implements OnuConfigValues {

    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.E_GET_LOID_AUTH.ordinal();
            shellCommand.name = OnuCommand.E_GET_LOID_AUTH.toString();
            // 128 * 1024 = 131,072 retries, twice the 65,536 used by the sibling commands.
            shellCommand.retryCount = 128 * 1024;
            shellCommand.timeout = 17000;
            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "loid showauthstatus";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        LoidAuthStatus authStatus = new LoidAuthStatus();
        // FAIL is returned unless some line reports SUCCESS.
        authStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
        String[] split = response.split("\r\n");
        for (String val : split) {
            // Every "LOID Auth" line is read, so the last FAIL or SUCCESS wins. Matching is exact
            // and case-sensitive, and other values leave the status unchanged.
            if (!TextUtils.isEmpty(val) && val.contains("LOID Auth")) {
                String vLoid = OnuCommandUtil.splitValue(val, ":");
                if ("FAIL".equals(vLoid)) {
                    authStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
                }else if("SUCCESS".equals(vLoid)){
                    Log.e("SystemOper", "parse: success" );
                    authStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                }
            }
        }
        return (V) authStatus;
    }
}
