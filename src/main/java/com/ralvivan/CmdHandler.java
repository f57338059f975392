/*
 * Contract each command implements: build its command text from a parameter map, parse the reply
 * into a key/value map, and send itself through a manager.
 */
package com.ralvivan;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public interface CmdHandler {
    /**
     * 命令执行生成实际的命令
     */
    String buildCommand(Map<String, Object> param);

    /**
     * 响应命令以后解析响应参数
     */
    HashMap<String, Object> parseResponse(String rsp) throws ParseException;

    /**
     * 组合命令
     */
    void execute(OnuCmdManager cmdManager) throws Exception;
}
