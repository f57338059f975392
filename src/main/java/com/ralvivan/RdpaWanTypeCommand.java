/*
 * Registers a shell command that sets the RDPA WAN type to EPON or GPON through pspctl, then
 * checks the reply for a prompt. setManager adds the command with a 17 * 1000 timeout and this
 * object as parser.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class RdpaWanTypeCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager cm) {
        if (cm != null) {
            AbstractCommand tmpCmd = new ShellCommand();
            tmpCmd.index = OnuCommand.EG_SET_PSP_SET_RDPAWANTYPE.ordinal();
            tmpCmd.name = OnuCommand.EG_SET_PSP_SET_RDPAWANTYPE.toString();
            tmpCmd.retryCount = 196608;
            tmpCmd.timeout = 17 * 1000;
            tmpCmd.parser = this;
            cm.addCommand(tmpCmd);
        }
    }

    @Override
    public String buildCommand(final Object... args) {
        // The first argument is dropped, and the next one must be an OnuConst.PonType. A missing
        // argument or one of another type fails here, before any command text is built.
        Object[] newArgs = CommandUtils.skipArgs(1, args);
        String result;
        switch ((OnuConst.PonType) newArgs[0]) {
            case EPON:
                result = "pspctl set RdpaWanType EPON";
                break;
            case GPON:
                result = "pspctl set RdpaWanType GPON";
                break;
            default:
                // Any PonType other than EPON or GPON aborts with an unchecked exception instead
                // of producing a command.
                throw new RuntimeException("没有分区信息");
        }
        return result;

    }


    @Override
    @SuppressWarnings("unchecked")
    public <V> V getValue(String cmdstr) throws ParseException {
        String e;
        if (TextUtils.isEmpty(cmdstr)) {
            e = "命令没有返回";
            throw new ParseException(e, 0);
        }
        // A non-empty reply is judged only by OnuCommandUtil.parsePrompt.
        return (V) OnuCommandUtil.parsePrompt(cmdstr);
    }

}
