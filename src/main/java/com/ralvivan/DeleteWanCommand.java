/*
 * Registers the WAN-delete command, which sends "ctwan delete" followed by the Wan's interface
 * name. It reports SUCCESS or FAIL based on the success-marker check of the reply.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * 删除一条wan
 */
class DeleteWanCommand implements OnuConfigValues {
    private static final String TAG = DeleteWanCommand.class.getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new ShellCommand();
            cmd.index = OnuCommand.EG_DEL_WAN.ordinal();
            cmd.name = OnuCommand.EG_DEL_WAN.toString();
            cmd.retryCount = 196608;
            cmd.timeout = 30000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        Wan wan = (Wan) CommandParserBase.checkParams(1, args)[0];
        // A null Wan throws IllegalStateException before any formatting happens.
        if (wan == null) {
            throw new IllegalStateException();
        }
        // The name is inserted verbatim, so an interface name X yields "ctwan delete X". A null
        // name becomes the text "null" through String.format.
        return String.format("ctwan delete %s", wan.getInterfaceName());
    }

    @Override
    public <V> V getValue(String cmd) throws ParseException {

        boolean success = (Boolean) OnuCommandUtil.parseSuccess(cmd);
        return (V) (success ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

}
