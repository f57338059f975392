package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class TcontCountCommand implements OnuConfigValues {

    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_GET_PON_TCONT_COUNT.ordinal();
            shellCommand.name = OnuCommand.G_GET_PON_TCONT_COUNT.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.parser = this;
            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // The count is always read from AniG instance 1.
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] split = response.split("\r\n");
        // Stays 0 if the value is missing, empty or non-numeric, so a failed parse cannot be told
        // apart from zero T-CONTs.
        int result = 0;
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                s = s.trim();
                if (!TextUtils.isEmpty(s)) {
                    // Only the first trimmed line containing "Param value" is considered.
                    if (s.contains("Param value")) {
                        String id = OnuCommandUtil.splitValue(s, "=");
                        if (TextUtils.isEmpty(id)) {
                            break;
                        } else {
                            id = id.trim();
                            if (!TextUtils.isEmpty(id)) {
                                if (CommandUtils.isNumeric(id)) {
                                    result = Integer.parseInt(id);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The count is returned as a String, not an Integer.
        return (V) String.valueOf(result);
    }
}
