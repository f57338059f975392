package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

class TcontAllocIdCommand implements OnuConfigValues {

    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_GET_PON_TCONT_ALLOCID.ordinal();
            shellCommand.name = OnuCommand.G_GET_PON_TCONT_ALLOCID.toString();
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
        String[] split = response.split("\r\n");
        // Stays 0 when the value is missing, empty or non-numeric.
        int result = 0;
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                s = s.trim();
                if (!TextUtils.isEmpty(s)) {
                    // Matches "Param value" without "=". The loop stops at the first such line
                    // whether or not it parsed.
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

        // Returned as a String, such as "0" on fallback.
        return (V) String.valueOf(result);
    }


    @Override
    public String buildCommand(Object... args) {
        Object[] indexs = CommandUtils.argsFrom(1, args);
        String index = CommandUtils.normalizeValue((String) indexs[0]);
        // An empty normalized index sends only "\r" instead of a query.
        String cmd = "\r";
        if (!TextUtils.isEmpty(index)) {
            // A non-numeric index throws NumberFormatException here.
            int tCountN = Integer.parseInt(index);
            // Locale.ENGLISH keeps the index as ASCII digits. For example, 2 gives
            // ...TCont.2.AllocId.
            cmd = String.format(Locale.ENGLISH, "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.TCont.%d.AllocId", tCountN);
        }
        return cmd;
    }
}
