/*
 * Sets MediaGatewayControler in VoIPH248_Common. setManager registers EG_SET_VOIPH248_MGCONTROLER
 * with this object as parser. buildCommand takes the controller address from a VoIP bean and
 * shell-quotes it, and getValue defers to ResultParser.parseCommandResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipH248MgControlerValues implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal();
            cmd.name = CommandId.EG_SET_VOIPH248_MGCONTROLER.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        args = CommandUtils.requireArgs(1,args);
        // Expects a VoIP bean at args[0]; a null one raises IllegalStateException.
        VoIP voIP = (VoIP) args[0];
        // "tcapi set $service $name $value"
        if(voIP == null)
            throw new IllegalStateException();
        String mgcontroler=voIP.getVoIPH248MGControler();
        // The address is quoted, so spaces or shell characters stay inside one argument; a null
        // address is written as 'null'.
        return String.format("tcapi set VoIPH248_Common MediaGatewayControler %s",shellQuote(mgcontroler));
    }

    /**
     * Encloses the value in single quotes and rewrites each ' as '\''.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
