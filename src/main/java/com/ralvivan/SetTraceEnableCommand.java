/*
 * Turns on the ONU's telnet trace output to a log host. execute sends an EG_SET_TRACE_ENABLE
 * BeanOnuCmd carrying this handler; buildCommand requires the host IP and port and yields "sendcmd
 * 71 trace telnet on <ip> <port>", and parseResponse reads the reply with
 * ResponseParser.parseTrace.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 开启日志服务端的命令，以Trace的方式返回
 */
class SetTraceEnableCommand implements CmdHandler {

	private static final String TAG = SetTraceEnableCommand.class
			.getSimpleName();

	@Override
	public void execute(OnuCmdManager onuCmdManager) throws Exception {

		if (onuCmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();

			cmd.setCmdID(OnuCmdId3.EG_SET_TRACE_ENABLE.ordinal());
			cmd.setCmdName(OnuCmdId3.EG_SET_TRACE_ENABLE.toString());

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

		String cmd = "";

		if (params == null) {
			LogUtil.debug(TAG, "参数为空");
			throw new RuntimeException("参数为空");
		} else {

			String IP = "";
			String Port = "";

			// The IP is checked before the port, so when both are missing only the IP error is
			// reported; both values must be Strings or the cast fails.
			if (params.containsKey("key_param_trace_host_ip")) {

				Object tempIP = params.get("key_param_trace_host_ip");
				IP = (String) tempIP;

			} else {
				LogUtil.debug(TAG, "没有IP参数");
				throw new RuntimeException("没有IP参数");
			}

			if (params.containsKey("key_param_trace_host_port")) {

				Object tempPort = params.get("key_param_trace_host_port");
				Port = (String) tempPort;

			} else {
				LogUtil.debug(TAG, "没有Port参数");
				throw new RuntimeException("没有Port参数");
			}

			cmd = String.format("sendcmd 71 trace telnet on %s %s", IP, Port);
			// The built line is logged at debug level before it is returned, and parseResponse
			// likewise logs the raw reply before parseTrace handles it.
			LogUtil.debug(TAG, "SetTraceEnable:"+cmd);
		}

		return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String res)
			throws ParseException {
		LogUtil.debug(TAG, "ret___SetTraceEnable:"+res);

		return ResponseParser.parseTrace(res);
	}

}
