package com.ralvivan;

import java.text.ParseException;

class OmciDebugCommand implements OnuConfigValues {
    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            ShellCommand shellCommand = new ShellCommand();
            shellCommand.index = OnuCommand.G_SET_OMCI_DEBUG.ordinal();
            shellCommand.name = OnuCommand.G_SET_OMCI_DEBUG.toString();
            shellCommand.retryCount = 64 * 1024 * 1;
            shellCommand.timeout = 17000;
            shellCommand.parser = this;

            m.addCommand(shellCommand);
        }
    }

    /**
     * Takes no arguments; the capture command text is fixed.
     */
    @Override
    public String buildCommand(Object... args) {
        return "omci capture control --state on --overwrite y";

    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        // The result comes from PromptCommand.successText alone.
        return OnuCommandUtil.parseSuccess(PromptCommand.successText);
    }
}
