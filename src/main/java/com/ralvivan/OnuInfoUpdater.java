/*
 * Copies version results into the OnuState singleton by overriding OnuChecker's handleResult hook.
 * The constructor only forwards the executor and command to the base class. All four state fields
 * are written together, and only when a software version is present.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuChecker;
import com.ralvivan.support.onu.onumain.OnuState;

import java.util.Map;

/**
 * 将设备版本信息结果写入OnuState
 */
public class OnuInfoUpdater extends OnuChecker {

    public OnuInfoUpdater(OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
        super(cmdExec, cmd);
    }

    @Override
    protected void handleResult(Map<String, Object> result) {
        // The software version key gates all four writes. The other three entries may be missing,
        // and are then passed to the setters as null.
        if (result.containsKey("key_param_dev_info_software_version")) {
            String softVer = (String)result.get("key_param_dev_info_software_version");
            String softVerExtend = (String)result.get("key_param_dev_info_software_ver_extent");
            String hardVersion = (String)result.get("key_param_dev_info_hardware_version");
            // A value stored under this key that is not an ONUTYPE makes this cast throw
            // ClassCastException.
            OnuState.ONUTYPE type = (OnuState.ONUTYPE)result.get("key_param_dev_info_onutype");

            OnuState state  = OnuState.getInstance();
            state.setSysVersion(softVer);
            state.setSysExtendVersion(softVerExtend);
            state.setHardwareVersion(hardVersion);
            state.setOnuType(type);
        }
    }

}
