/*
 * Picks the heartbeat task for the current chip vendor read from the OnuState singleton: ZTE gets
 * a ZteHeartMonitor and BROADCOM an OnuDefaultTask. Any other vendor, or a constructor exception
 * (which is logged), yields null.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.OnuDefaultTask;
import com.ralvivan.ZteHeartMonitor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

@Deprecated
public class HeartMonitorFactory {

    public static HeartbeatThread create(OnuListener notify, OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
        OnuState state = OnuState.getInstance();

        HeartbeatThread mHeartMonitor = null;
        try {
            // Manufacture stays UNKNOWN until same-package code calls setManufacture, so calling
            // this earlier returns null.
            switch (state.getManufacture()) {
                case ZTE: {
                    mHeartMonitor = new ZteHeartMonitor(notify, cmdExec, cmd);
                }
                break;
                case BROADCOM: {
                    mHeartMonitor = new OnuDefaultTask(notify, cmdExec, cmd);
                }
                break;
            }

        } catch (Exception e1) {
            LogUtil.error(OnuCmdFactory.class.getName(), e1.getMessage());
        }

        return mHeartMonitor;
    }
}
