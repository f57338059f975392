/*
 * Fetches EPON PON MAC traffic counters. execute sends this handler through OnuCmdManager, and
 * buildCommand gives a fixed query. parseResponse turns "name=value" reply lines into a map of
 * counter text. A counter that no line names is absent from the map, unlike GetGponGemStatInfoCmd,
 * which reports missing totals as "0".
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetEponPonMacStatCmd implements CmdHandler {

	private static final String TAG = GetEponPonMacStatCmd.class
			.getSimpleName();

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.E_GET_PON_MAC_STAT.ordinal());
			cmd.setCmdName(OnuCmdId3.E_GET_PON_MAC_STAT.toString());
			cmd.setCmdAttr(131329);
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
	public String buildCommand(Map<String, Object> params) {

		return "sendcmd 71 pondbg  getponmacstat";
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			throw new ParseException("命令没有返回", 0);
		}

		// Lines are split on CRLF only.
		String[] line = response.split("\r\n");
		LogUtil.debug(TAG, "总行数：" + line.length);

		String[] temp = null;
		for (String s : line) {
			temp = s.split("=");
			// split drops trailing empty strings. So "PacketsSent=" yields one element and is
			// skipped, just like a line with no "=".
			if (temp == null || temp.length <= 1) {
				continue;
			}

			// Names match by substring, and the first branch that matches wins. Values are stored
			// untrimmed: "PacketsSent = 42" stores " 42". When a name repeats, the later line
			// overwrites the earlier one.
			if (temp[0].contains("PacketsSent")) {
				ret.put("key_param_packets_sent", temp[1]);

			} else if (temp[0].contains("PacketsReceived")) {
				ret.put("key_param_apckets_received", temp[1]);

			} else if (temp[0].contains("DropPackets")) {
				ret.put("key_param_packets_droped", temp[1]);

			} else if (temp[0].contains("BytesSent")) {
				ret.put("key_param_bytes_sent", temp[1]);

			} else if (temp[0].contains("BytesReceived")) {
				ret.put("key_param_bytes_received", temp[1]);

			} else if (temp[0].contains("FECErrors")) {
				ret.put("key_param_fec_err", temp[1]);

			} else if (temp[0].contains("FCSErrors")) {
				ret.put("key_param_fcs_err", temp[1]);

			} else if (temp[0].contains("HECError")) {
				ret.put("key_param_hec_err", temp[1]);
			}
		}

		return ret;
	}

}
