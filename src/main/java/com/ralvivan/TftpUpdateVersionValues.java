/*
 * Registers the firmware upgrade command EG_TFTP_UPDATE_VERSION. buildCommand ignores its args and
 * always returns the same prolinecmd line naming the image file and TFTP server. getValue hands
 * the reply to ResultParser.parseCommandResult.
 */
package com.ralvivan;

import java.text.ParseException;

class TftpUpdateVersionValues implements OnuConfigValues {
    TftpUpdateVersionValues() {
    }

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            final AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_TFTP_UPDATE_VERSION.ordinal();
            cmd.name = CommandId.EG_TFTP_UPDATE_VERSION.toString();
            cmd.retryCount = 0x30000;
            // 20000 * 17 = 340000, twenty times the 17000 timeout used by the other commands in
            // this package.
            cmd.timeout = 20000 * 17;
            cmd.parser = this;

            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        //"prolinecmd upgrade set filename tclinux.bin serverip 192.168.2.2"
        return "prolinecmd upgrade set filename tclinux.bin serverip 192.168.2.2";

    }

    @Override
    public <V> V getValue(String response) throws ParseException {
        return ResultParser.parseCommandResult(response);

    }
}
