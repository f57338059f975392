package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 按PON类型选择要激活的ROM配置文件
 */
class ActivePartitionCommand2 implements OnuConfigValues {
    /**
     * Registered as a PromptCommand, not a ShellCommand. The retry count is 64 * 1024 * 3 =
     * 196,608, three times the other commands' 65,536.
     */
    @Override
    public void setManager(final CommandManager m) {
        if (m != null) {
            PromptCommand promptCommand = new PromptCommand();
            promptCommand.index = CommandId.EG_ACTIVE_PARTITION.ordinal();
            promptCommand.name = CommandId.EG_ACTIVE_PARTITION.toString();
            promptCommand.retryCount = 64 * 1024 * 3;
            promptCommand.timeout = 17000;
            promptCommand.parser = this;

            m.addCommand(promptCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] os = CommandUtils.argsFrom(1, args);
        // Expects a PonType here. A null value makes the switch throw NullPointerException.
        OnuConst.PonType romPonType = (OnuConst.PonType) os[0];
        String command;
        switch (romPonType) {
            case GPON:
                command = "prolinecmd romfileselect set ctromfile_gpon.cfg";
                break;
            case EPON:
                command = "prolinecmd romfileselect set ctromfile_epon.cfg";
                break;
            // Only GPON and EPON have a ROM file; any other type fails before anything is sent.
            default:
                throw new RuntimeException("不知道激活哪个PON");
        }
        return command;
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        return CommandUtils.checkResult(result, "writeflash");

    }
}
