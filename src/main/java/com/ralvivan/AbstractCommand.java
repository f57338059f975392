package com.ralvivan;

/**
 * 在 {@link CommandManager} 中登记的一条ONU命令
 */
abstract class AbstractCommand {
    /** 命令编号 (命令枚举的序号) */
    int index;
    /** 命令名 */
    String name;
    /** 适用的PON类型标志: 0x10000 GPON, 0x20000 EPON */
    int retryCount;
    /** 等待回复的超时 (毫秒) */
    int timeout = 17000;
    /** 命令的格式化与回复解析 */
    OnuConfigValues parser;
    /** 回复结束的提示符 */
    String argument;
}
