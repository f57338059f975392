/*
 * Reads PON link state and converts each "Label:value" line of the reply into a map entry. It
 * covers connection, loss, MPCP, OAM, authentication, FEC, optical power, temperature, voltage and
 * bias, plus GPON registration and LOID states. Several states are turned into ConstOnu enum
 * values by searching for a digit in the value text.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.ConstOnu;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetLinkStateCmd implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		// A null manager sends nothing; send failures are rethrown with the command name appended.
		if (null != cmdManager) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.EG_GET_LINK_STATE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_GET_LINK_STATE.toString());
			cmd.setCmdAttr(196865);

			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			try {
				cmdManager.sendCmd(cmd);
			} catch (Exception e) {
				throw new Exception(e.toString() + ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();

		if (TextUtils.isEmpty(res)) {
			throw new ParseException("命令没有返回", 0);
		}

		String[] line = res.split("\r\n");
		String temp[];
		for (String s : line) {

			// Only the text after the first colon up to the next colon is kept, then trimmed, so
			// values containing a colon are cut short.
			temp = s.split(":");

			if (null != temp && temp.length > 1) {
				temp[1] = temp[1].trim();

				if (temp[0].contains("ConnectState")) {
					ret.put("key_param_connect_state", temp[1]);
				} else if (temp[0].contains("Onu LossInfo")) {
					// Digits are tested with contains, with "0" checked first: a value of "10"
					// maps to Normal.
					if (temp[1].contains("0")) {
						ret.put("key_param_loss_info", "Normal");
					} else if (temp[1].contains("1")) {
						ret.put("key_param_loss_info", "Los");
					}

				} else if (temp[0].contains("MpcpRegState")) {
					ret.put("key_param_mpcp_ret_state", temp[1]);
				} else if (temp[0].contains("OamLinkState")) {
					ret.put("key_param_oam_link_state", temp[1]);
				} else if (temp[0].contains("Onu AuthStatus")) {
					String state = temp[1];
					// The test order 1, 2, 0 means "12" gives REGISTERED_UNAUTHENTICATED. A value
					// with none of these digits falls back to UNREGISTERED_UNAUTHENTICATED.
					if (state.contains("1")) {
						ret.put("key_param_epon_reg_auth_state",
								ConstOnu.RegisterStatusAlt.ONU_REGISTERED_UNAUTHENTICATED);
					} else if (state.contains("2")) {
						ret.put("key_param_epon_reg_auth_state",
								ConstOnu.RegisterStatusAlt.ONU_UNREGISTERED_UNAUTHENTICATED);
					} else if (state.contains("0")) {
						ret.put("key_param_epon_reg_auth_state",
								ConstOnu.RegisterStatusAlt.ONU_REGISTERED_AUTHENTICATED);
					} else {
						ret.put("key_param_epon_reg_auth_state",
								ConstOnu.RegisterStatusAlt.ONU_UNREGISTERED_UNAUTHENTICATED);
					}
				} else if (temp[0].contains("Onu FECState")) {
					ret.put("key_param_fec_enable", temp[1]);
				} else if (temp[0].contains("Optical TxPower")) {
					// This only sees the loss state if the LossInfo line came earlier in the
					// reply; a later LossInfo line does not affect the stored TxPower.
					String losState = (String) ret.get("key_param_loss_info");

					// report zero power on -40 dBm readings or on loss of signal
					if (temp[1].contains("-40")
							|| (null != losState && losState.contains("Los"))) {
						temp[1] = "0.00(dbm)";
					}

					ret.put("key_param_tx_power", temp[1]);
				} else if (temp[0].contains("Optical RxPower")) {
					if (temp[1].contains("-40")) {
						temp[1] = "0.00(dbm)";
					}
					ret.put("key_param_rx_power", temp[1]);
				} else if (temp[0].contains("Optical Temperature")) {
					// Replaces the "0/C" unit text, so "45.00/C" becomes "45.0℃".
					temp[1] = temp[1].replace("0/C", "℃");
					ret.put("key_param_trans_temperature", temp[1]);
				} else if (temp[0].contains("Optical SupplyVoltage")) {
					ret.put("key_param_supply_voltage", temp[1]);
				} else if (temp[0].contains("Optical BiasCurrent")) {
					ret.put("key_param_bias_current", temp[1]);
				} else if (temp[0].contains("gpon Onu RegState")) {
					// Starts at REG_INIT and takes the first of digits 1 to 8 found, tested in
					// ascending order. A value of "0", or none of those digits, stays REG_INIT,
					// and "15" also gives REG_INIT because "1" is tested first.
					ConstOnu.RegState r_state = ConstOnu.RegState.REG_INIT;
					if (temp[1].contains("1")) {
						r_state = ConstOnu.RegState.REG_INIT;
					} else if (temp[1].contains("2")) {
						r_state = ConstOnu.RegState.REG_STANDBY;
					} else if (temp[1].contains("3")) {
						r_state = ConstOnu.RegState.REG_SN;
					} else if (temp[1].contains("4")) {
						r_state = ConstOnu.RegState.REG_RANGING;
					} else if (temp[1].contains("5")) {
						r_state = ConstOnu.RegState.REG_OPERATION;
					} else if (temp[1].contains("6")) {
						r_state = ConstOnu.RegState.REG_POPUP;
					} else if (temp[1].contains("7")) {
						r_state = ConstOnu.RegState.REG_EMERGENCY_STOP;
					} else if (temp[1].contains("8")) {
						r_state = ConstOnu.RegState.REG_INVALID_STATE;
					}
					ret.put("key_param_gpon_reg_state", r_state);
				} else if (temp[0].contains("gpon Onu LoidState")) {
					// Defaults to AUTH_INIT and takes the first of digits 0 to 5 found, in
					// ascending order, so "0" and unmatched values both give AUTH_INIT.
					ConstOnu.AuthState a_state = ConstOnu.AuthState.AUTH_INIT;

					if (temp[1].contains("0")) {
						a_state = ConstOnu.AuthState.AUTH_INIT;
					} else if (temp[1].contains("1")) {
						a_state = ConstOnu.AuthState.AUTH_SUCCESS;
					} else if (temp[1].contains("2")) {
						a_state = ConstOnu.AuthState.AUTH_LOID_NOT_EXIST;
					} else if (temp[1].contains("3")) {
						a_state = ConstOnu.AuthState.AUTH_PASSWORD_ERROR;
					} else if (temp[1].contains("4")) {
						a_state = ConstOnu.AuthState.AUTH_LOID_CONFLICT;
					} else if (temp[1].contains("5")) {
						a_state = ConstOnu.AuthState.AUTH_REGISTER_COMPLETE;
					}

					ret.put("key_param_gpon_auth_state", a_state);
				}

			}
		}

		return ret;
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
		return "sendcmd 71 pondbg getponlinkstate";
	}

}
