/*
 * Builds the "prolinecmd wandelete" line for one WAN from its index and reduces the device's reply
 * to a Wan.ErrorNO. setManager adds one PromptCommand whose parser is this object, and
 * buildCommand and getValue handle the two directions.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class DeleteWanCommand2 implements OnuConfigValues {

    private static final String TAG = DeleteWanCommand2.class.getSimpleName();

    @Override
    public void setManager(CommandManager pManager) {

        if (pManager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_DEL_WAN_INSTANCE.ordinal();
            cmd.name = CommandId.EG_DEL_WAN_INSTANCE.toString();
            cmd.retryCount = 3 << 16;
            cmd.timeout = 17 * 1000;
            cmd.parser = this;
            pManager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... pO) {

        // The first argument must be a Wan; null is rejected with IllegalStateException.
        Wan wan = (Wan) CommandUtils.getParams(1, pO)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        // getIndex() is formatted with %s, so its text form is what goes after ifindex.
        return String.format("prolinecmd wandelete ifindex %s", wan.getIndex());
    }

    @Override
    public <V> V getValue(String pStr) throws ParseException {
        // SUCCESS whenever checkKeyword returns true for "Warning:", FAIL otherwise.
        boolean bRet = (Boolean) ResultParser.checkKeyword(pStr, "Warning:");
        return (V) (bRet ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
