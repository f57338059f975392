/*
 * Reacts to a device-information result by storing the software version and its extension in the
 * OnuState singleton. It then picks an operator type from the version suffix after the last dot.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuChecker;
import com.ralvivan.support.onu.onumain.OnuState;

import java.util.Map;

public class SoftwareVersionParser extends OnuChecker {

	public SoftwareVersionParser(OnuCmdExecutor cmdExec, BeanOnuCmd preCmd) {
		super(cmdExec, preCmd);
	}

	@Override
	protected void handleResult(Map<String, Object> res) {
		// Nothing is stored unless the version key is present; the extension may be absent and is
		// then stored as null.
		if (res.containsKey("key_param_dev_info_software_version")) {
			// save the software version
			String softVer = (String) res
					.get("key_param_dev_info_software_version");
			String softVerExtend = (String) res
					.get("key_param_dev_info_software_ver_extent");
			OnuState.getInstance().setSysVersion(softVer);
			OnuState.getInstance().setSysExtendVersion(softVerExtend);
			// The suffix includes the dot, so "V1.0.10" yields ".10" and CTCC. A version with no
			// dot leaves the operator unchanged.
			int pos = softVer.lastIndexOf(".");
			if (pos > -1) {
				String oper = softVer.substring(pos);
				// Matching uses contains in this order, so ".100" also selects CTCC and ".401"
				// selects CUCC.
				if (oper.contains(".10")) {
					OnuState.getInstance().setOperator(
							OnuState.OperatorType.CTCC);
				} else if (oper.contains(".40")) {
					OnuState.getInstance().setOperator(
							OnuState.OperatorType.CUCC);
				} else if (oper.contains(".60")) {
					OnuState.getInstance().setOperator(
							OnuState.OperatorType.CMCC);
				} else if (oper.contains(".20")) {
					OnuState.getInstance().setOperator(OnuState.OperatorType.SFU);
				} else {
					OnuState.getInstance().setOperator(
							OnuState.OperatorType.UNKNOWN);
				}
			}
		}

	}

}
