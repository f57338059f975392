package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

//激光器发射偏置电流
class BiasCommand implements OnuConfigValues {


    @Override
    public <V> V getValue(String data) throws ParseException {
        if (TextUtils.isEmpty(data))
            throw new ParseException("命令没有返回", 0);

        String[] linesArr = data.split("\r\n");
        for (String line : linesArr) {
            // The matching line goes to OnuCommandUtil.parseValue. The caller's expected type
            // decides what the unchecked cast must hold.
            if (!TextUtils.isEmpty(line))
                if (line.contains("uA"))
                    return (V) OnuCommandUtil.parseValue(line);
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public void setManager(CommandManager manager) {

        if (manager == null)
            return;
        AbstractCommand cmd;
        cmd = new ShellCommand();
        cmd.index = OnuCommand.EG_GET_BIAS.ordinal();
        cmd.name = OnuCommand.EG_GET_BIAS.toString();
        cmd.retryCount = 3 << 16;
        // Timeout is set here, unlike registrations that leave it unassigned.
        cmd.timeout = 17000;
        cmd.parser = this;
        manager.addCommand(cmd);

    }

    @Override
    public String buildCommand(Object... value) {
        return "laser txbias --read";
    }

}
