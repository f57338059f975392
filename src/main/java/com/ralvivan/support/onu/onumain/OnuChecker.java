/*
 * Base for checks that run one ONU command and hand its result to a subclass: execute sends the
 * stored command through the executor and calls handleResult only with a non-null, non-empty map,
 * logging and swallowing any exception.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.util.Map;

public abstract class OnuChecker {
    private static final String TAG = OnuChecker.class.getSimpleName();

    protected OnuCmdExecutor executor = null;
    protected BeanOnuCmd cmd = null;

    public OnuChecker(OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
        this.executor = cmdExec;
        this.cmd = cmd;
    }

    protected abstract void handleResult(Map<String, Object> result);

    public void execute() {
        if (executor != null) {
            try {
                // The second argument is passed as null; a null or empty reply skips handleResult
                // without any log entry.
                Map<String, Object> res = executor.execCmd(cmd, null);
                if ((res != null) && (res.size() > 0)) {
                    handleResult(res);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "检测设备版本信息失败." + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.error(TAG, "传进的命令执行器为空（mCmdExec).");
        }
    }
}
