/*
 * Registers a shell command that reads the TR-069 connection-request state and maps the reply text
 * onto an ItmsStatus.ConnReqState value. setManager adds a ShellCommand that uses this object as
 * its parser for buildCommand and getValue.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class ConnReqStateCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
            AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_TR069_STATUS_CONNREQSTATE.toString();
			tmpCmd.retryCount = 196608;
            tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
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
		ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
		for (String t : line) {
            // Trimming lets lines that hold only whitespace be skipped by the isEmpty check.
            t = t.trim();
			if (!TextUtils.isEmpty(t)) {
                if(t.contains("CONN_REQ_SUCCESS")){
                   connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
                   break;
                }else if(t.contains("CONN_REQ_FAIL")){
                    connReqState = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
                    break;
                }else if(t.contains("SESSION_INT")){
                    connReqState = ItmsStatus.ConnReqState.SESSION_INT;
                    break;
                }
            }
        }
        return (V)connReqState;

		}
}
