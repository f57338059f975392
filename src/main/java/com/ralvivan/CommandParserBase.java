package com.ralvivan;

/**
 * OnuCommandUtil 的基类
 */
public class CommandParserBase extends CommandUtils {

    public static Object[] checkParams(int count, Object[] params) {
        return copyFrom(count, params);
    }
}
