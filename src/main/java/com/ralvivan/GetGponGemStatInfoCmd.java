/*
 * Reads GPON GEM statistics and reduces them to totals. execute sends this handler through
 * OnuCmdManager, and buildCommand returns a fixed query. parseResponse adds packet and byte
 * counters from every matching line into longs and stores them as decimal strings. Error counters
 * are kept as the raw trimmed text of their last line.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetGponGemStatInfoCmd implements CmdHandler {

	private static final String TAG = GetGponGemStatInfoCmd.class
			.getSimpleName();

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager != null) {
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId3.G_GET_GEMSTAT_INFO.ordinal());
			cmd.setCmdName(OnuCmdId3.G_GET_GEMSTAT_INFO.toString());
			cmd.setCmdAttr(65793);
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

		return "sendcmd 71 pondbg  getgemstat";
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			throw new ParseException("命令没有返回", 0);
		}

		String[] line = response.split("\r\n");
		LogUtil.debug(TAG, "总行数：" + line.length);

		// 包数与字节数按所有行累加，错误计数取最后一次出现的值
		String[] temp = null;
		// Totals start at zero, so each of the five packet and byte keys is present in the result,
		// as "0" when no line named it.
		long dropPackets = 0;
		long packetSent = 0;
		long packetRcv = 0;
		long bytesSent = 0;
		long bytesReceived = 0;
		for (String s : line) {
			temp = s.split("=");
			if (temp == null || temp.length <= 1) {
				continue;
			}
			// Values are trimmed, so "PacketsSent = 12" parses. A non-numeric value makes
			// Long.parseLong throw NumberFormatException out of this method.
			temp[1] = temp[1].trim();

			if (temp[0].contains("PacketsSent")) {
				if (temp[1].length() > 0) {
					// Example: the lines "PacketsSent=10" and "PacketsSent=5" give "15".
					packetSent += Long.parseLong(temp[1]);
				}

			} else if (temp[0].contains("PacketsReceived")) {
				// An empty value after trimming is skipped rather than parsed.
				if (temp[1].length() > 0) {
					packetRcv += Long.parseLong(temp[1]);
				}

			} else if (temp[0].contains("DropPackets")) {
				if (temp[1].length() > 0) {
					dropPackets += Long.parseLong(temp[1]);
				}

			} else if (temp[0].contains("FECErrors")) {
				// Error counters are stored as text without parsing, so a non-numeric value passes
				// through unchanged.
				ret.put("key_param_fec_err", temp[1]);

			} else if (temp[0].contains("FCSErrors")) {
				ret.put("key_param_fcs_err", temp[1]);

			} else if (temp[0].contains("HECError")) {
				ret.put("key_param_hec_err", temp[1]);
			} else if (temp[0].contains("BytesSent")) {
				if (temp[1].length() > 0) {
					bytesSent += Long.parseLong(temp[1]);
				}

			} else if (temp[0].contains("BytesReceived")) {
				if (temp[1].length() > 0) {
					bytesReceived += Long.parseLong(temp[1]);
				}
			}

		}

		// The totals are written after the loop, so one key never mixes summed and per-line
		// values.
		ret.put("key_param_packets_sent", "" + packetSent);
		ret.put("key_param_apckets_received", "" + packetRcv);
		ret.put("key_param_packets_droped", "" + dropPackets);
		ret.put("key_param_bytes_sent", "" + bytesSent);
		ret.put("key_param_bytes_received", "" + bytesReceived);

		return ret;
	}

}
