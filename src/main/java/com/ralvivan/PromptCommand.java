package com.ralvivan;

final class PromptCommand extends AbstractCommand {
    static final String successText = "SUCCESS";
    static final String failText = "FAIL";
    static final String unknownErrorText = "unknown error";
    static final String prefixText = "# ";

    /**
     * Every instance starts with argument set to prefixText, "# ".
     */
    public PromptCommand() {
        argument = prefixText;
    }
}
