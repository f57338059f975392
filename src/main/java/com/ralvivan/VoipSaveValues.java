/*
 * Registers EG_SET_VOIPBASIC_SAVE, whose command is always the fixed "tcapi save" regardless of
 * args. getValue interprets the reply with ResultParser.parseCommandResult.
 */
package com.ralvivan;

import java.text.ParseException;

class VoipSaveValues implements OnuConfigValues {
    //"tcapi save"
    @Override
    public void setManager(CommandManager manager) {
        // Without a manager, nothing is registered and the call returns silently.
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIPBASIC_SAVE.ordinal();
            cmd.name = CommandId.EG_SET_VOIPBASIC_SAVE.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi save";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
