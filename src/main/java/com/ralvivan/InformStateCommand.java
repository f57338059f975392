/*
 * Registers a shell command that reads the TR-069 inform state and maps keywords in the reply onto
 * ItmsStatus.InformState values. setManager adds a ShellCommand using this object as parser.
 * getValue throws only on an empty reply; otherwise it always returns a state.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class InformStateCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_TR069_STATUS_INFORM.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_TR069_STATUS_INFORM.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
	}
    @Override
    @SuppressWarnings("unchecked")
    public <V> V getValue(String cmdstr) throws ParseException {
        String e;
        if (TextUtils.isEmpty(cmdstr)) {
            e = "命令没有返回";
            throw new ParseException(e, 0);
        }
        String[] line = cmdstr.split("\r\n");
        ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        for (String t : line) {
            // Trimming first means a line of spaces counts as empty and is skipped.
            t=t.trim();
            if (!TextUtils.isEmpty(t)) {
                if (t.contains("Invalid_WANConn")) {
                    informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    break;
                } else if (t.contains("WANConn_Down")) {
                    informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    break;
                } else if (t.contains("Invalid_Config")) {
                    informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                    break;
                } else if (t.contains("Resolve_Fail")) {
                    informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                    break;
                } else if (t.contains("DNS_NULL")) {
                    informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                    break;
                } else if (t.contains("Auth_Fail")) {
                    informState = ItmsStatus.InformState.REPORTED_AUTH_FAIL;
                    break;
                } else if (t.contains("No_Response")) {
                    informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                    break;
                } else if (t.contains("SESSION_INT")) {
                    informState = ItmsStatus.InformState.SESSION_INTERRUPT;
                    break;
                } else if (t.contains("Inform_Success")) {
                    informState = ItmsStatus.InformState.REPORTED_SUCCESS;
                    break;
                }
            }
		}
		return (V) informState;
		}

	}
