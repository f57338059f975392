/*
 * Registers EG_SET_VOIPADVANCED_COMMIT, whose command text is the fixed tcapi commit for the
 * VoIPAdvanced node, whatever args are given. getValue judges the reply through
 * ResultParser.parseCommandResult.
 */
package com.ralvivan;

import java.text.ParseException;

class VoipAdvancedCommitValues implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        // With a null manager, nothing is registered.
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal();
            cmd.name = CommandId.EG_SET_VOIPADVANCED_COMMIT.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        //"tcapi commit VoIPAdvanced"
        return "tcapi commit VoIPAdvanced";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
