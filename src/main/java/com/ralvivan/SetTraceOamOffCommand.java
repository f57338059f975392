/*
 * Switches off OAM trace output on the ONU: execute sends an EG_SET_TRACE_OAM_OFF BeanOnuCmd
 * naming this handler, buildCommand returns the fixed line "sendcmd 71 trace oam off" regardless
 * of params, and parseResponse reads the reply with ResponseParser.parseTrace.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送命令到ONU关闭OAM的日志功能
 */
class SetTraceOamOffCommand implements CmdHandler {

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		// When the manager is null, nothing is sent and no error is raised.
		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TRACE_OAM_OFF.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TRACE_OAM_OFF.toString());

			cmd.setCmdAttr(197122);

			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);

			try {

				onuCmdManager.sendCmd(cmd);

			} catch (Exception e) {
				throw new Exception(e.toString() + ":" + cmd.getCmdName());
			}
		}
	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String method = "sendcmd 71 trace oam off";

		return method;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {

		return ResponseParser.parseTrace(res);
	}

}
