/*
 * Copies the software and hardware versions from a device-info result into the shared OnuState,
 * then runs two further commands through the inherited executor. The PON-type check goes first and
 * its type is stored in OnuState; the extended-version query follows. A ParseException or
 * IOException from either leaves the extended version as "hsUnknown", and a failed type check
 * skips the extended query.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuChecker;
import com.ralvivan.support.onu.onumain.OnuCmdFactory;
import com.ralvivan.support.onu.onumain.OnuState;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

public class DeviceInfoReader extends OnuChecker {

	public DeviceInfoReader(OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
		super(cmdExec, cmd);
	}

	@Override
	protected void handleResult(Map<String, Object> res) {
		String softVersion = (String) res
				.get("key_param_dev_info_software_version");
		String hardVersion = (String) res.get("key_param_dev_info_hardware_version");
		OnuState state = OnuState.getInstance();
		state.setSysVersion(softVersion);
		state.setHardwareVersion(hardVersion);

		String softVersionExtend = "hsUnknown";
		try {
			// Both command beans are looked up by id in the factory's init manager, so those
			// commands must be registered there before results arrive.
			OnuCmdManager cmdManager = OnuCmdFactory.getInitInstance();
			Object type = executor.execCmd(
					cmdManager.getCmdByType(OnuCmdId2.EG_CHECK_PON_TYPE.ordinal()), null)
					.get("key_param_dev_info_onutype");
			// The type is stored before the second command runs, so it survives a failure of the
			// extended-version query.
			state.setOnuType((OnuState.ONUTYPE) type);
			softVersionExtend = (String) executor.execCmd(
					cmdManager.getCmdByType(OnuCmdId2.EG_GET_EXTERNAL_VERSION.ordinal()), null)
					.get("key_param_dev_info_software_ver_extent");

		} catch (ParseException e) {
			softVersionExtend = "hsUnknown";
		} catch (IOException e) {
			softVersionExtend = "hsUnknown";
		}
		state.setSysExtendVersion(softVersionExtend);

	}

}
