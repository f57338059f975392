package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

class SetGponPasswordCommand implements OnuConfigValues {

    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_SET_GPON_PASSWORD.ordinal();
            shellCommand.name = OnuCommand.G_SET_GPON_PASSWORD.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.timeout = 17000;
            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] s1 = CommandUtils.argsFrom(1, args);
        String passWord = (String) s1[0];
        // A null or empty password is sent as the literal EMPTY_STRING.
        if (TextUtils.isEmpty(passWord)) {
            passWord = "EMPTY_STRING";
        }
        // The value is quoted the same way as in PullOmciCommand, so spaces and quotes reach the
        // device as one argument.
        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.Password %s", shellQuote(passWord));
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = result.split("\r\n");
        for (String s : line) {
            // Any non-empty line containing "[ 0]" counts as success. Non-empty output without
            // such a line gives parseFail, not an exception.
            if (!TextUtils.isEmpty(s) && s.contains("[ 0]")) {
                return (V) OnuCommandUtil.parseOk();
            }
        }
        return (V) OnuCommandUtil.parseFail();
    }
}
