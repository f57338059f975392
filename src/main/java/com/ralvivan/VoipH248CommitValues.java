/*
 * Registers EG_SET_VOIDH248_COMMIT, which issues a fixed tcapi commit of the VoIPH248 node and
 * ignores any args. The reply is interpreted by ResultParser.parseCommandResult.
 */
package com.ralvivan;

import java.text.ParseException;

class VoipH248CommitValues implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        // Registration is skipped without error when manager is null.
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIDH248_COMMIT.ordinal();
            cmd.name = CommandId.EG_SET_VOIDH248_COMMIT.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit VoIPH248";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
