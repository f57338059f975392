package com.ralvivan;

import java.io.IOException;
import java.text.ParseException;

/**
 * 在会话上执行一条命令: 格式化, 发送, 读到提示符, 解析回复
 */
final class CommandExecutor {

    private final Session session;

    CommandExecutor(Session session) {
        this.session = session;
    }

    <V> V execute(AbstractCommand cmd, Object... params) throws IOException, InterruptedException {
        String line = cmd.parser.buildCommand(params);
        String response = cmd.argument == null ? session.sendCommand(line, cmd.timeout)
                : session.sendCommand(line, cmd.timeout, cmd.argument);
        try {
            return cmd.parser.getValue(response);
        } catch (ParseException e) {
            throw new IOException(cmd.name + ": " + e.getMessage(), e);
        }
    }
}
