/*
 * Callback contract that is handed the command manager to act on.
 */
package com.ralvivan;

/**
 * 命令管理回调接口
 */
public interface CmdCallback {

    void execute(OnuCmdManager cmdManager);
}
