package com.ralvivan;

import java.text.ParseException;

class PullOmciCommand implements OnuConfigValues {
    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_SET_PULL_OMCI.ordinal();
            shellCommand.name = OnuCommand.G_SET_PULL_OMCI.toString();
            shellCommand.retryCount = 64 * 1024 * 1;

            /*添加超时时间*/
            shellCommand.timeout = 136000;

            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] objs = CommandUtils.argsFrom(1, args);
        // Must be a String, or a ClassCastException is thrown. A null becomes the text "null"
        // through String.valueOf.
        String ftp = (String) objs[0];
        return "tftp -p -r omci.msg -l  /var/omci.msg " + shellQuote(String.valueOf(ftp));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\''. For example, a'b
     * becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return OnuCommandUtil.parseSuccess(PromptCommand.successText);
    }
}
