/*
 * Chooses the checker matching the vendor recorded in OnuState: ZTE, HISENSE and BROADCOM each get
 * their own OnuChecker subclass, built on the same executor and command.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuInfoUpdater;
import com.ralvivan.DeviceInfoReader;
import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.SoftwareVersionParser;
import com.ralvivan.support.onu.bean.BeanOnuCmd;

class OnuCheckerFactory {
    static OnuChecker create(OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
        OnuState state = OnuState.getInstance();

        OnuChecker mChecker = null;
        // UNKNOWN has no case, so an unset vendor returns null.
        switch (state.getManufacture()) {
            case ZTE: {
                mChecker = new SoftwareVersionParser(cmdExec, cmd);
            }
            break;
            case HISENSE: {
                mChecker = new DeviceInfoReader(cmdExec, cmd);
            }
            break;
            case BROADCOM: {
                mChecker = new OnuInfoUpdater(cmdExec, cmd);
            }
            break;
        }
        return mChecker;
    }
}
