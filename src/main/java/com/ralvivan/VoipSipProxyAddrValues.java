/*
 * Sets SIPProxyAddr in VoIPBasic_Common. setManager registers EG_SET_VOIPBASIC_SIPPROXYADDR with
 * this object as parser. buildCommand takes the proxy address from a VoIP bean, quotes it for the
 * shell and formats a tcapi set line. getValue defers to ResultParser.parseCommandResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class VoipSipProxyAddrValues implements OnuConfigValues {
    VoipSipProxyAddrValues(){}

    @Override
    public void setManager(CommandManager manager) {
        if(manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal();
            cmd.name = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        args = CommandUtils.requireArgs(1,args);
        // The bean comes from args[0]; a null bean raises IllegalStateException.
        VoIP voIP = (VoIP) args[0];
        // "tcapi set $service $name $value"
        if(voIP == null)
            throw new IllegalStateException();
        String sipproxyaddr=voIP.getVoIPBasicSIPProxyAddr();
        // The quoted address yields e.g. "tcapi set VoIPBasic_Common SIPProxyAddr 'proxy.local'".
        return String.format("tcapi set VoIPBasic_Common SIPProxyAddr %s",shellQuote(sipproxyaddr));
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'', so the shell passes it as one
     * word.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);
    }
}
