/*
 * Sets EphemeralTermIDUniform in VoIPH248_Common. setManager registers
 * EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM with this parser. buildCommand turns the bean's boolean
 * into a numeric tcapi argument, and getValue defers to ResultParser.parseCommandResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipH248EphemeralTermIdUniformValues implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal();
            cmd.name = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        args = CommandUtils.requireArgs(1,args);
        // The VoIP bean comes from args[0], and null is rejected with IllegalStateException.
        VoIP voIP = (VoIP) args[0];
        // "tcapi set $service $name $value"
        if(voIP == null)
            throw new IllegalStateException();
        boolean ephemeraltermiduniform=voIP.isVoIPH248EphemeralTermIDUniform();
        // The boolean is written as a digit: true gives "... EphemeralTermIDUniform 1", and false
        // gives "... EphemeralTermIDUniform 0".
        return String.format("tcapi set VoIPH248_Common EphemeralTermIDUniform %d",(int)(ephemeraltermiduniform?1:0));
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
