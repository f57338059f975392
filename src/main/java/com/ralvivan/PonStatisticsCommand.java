/*
 * Registers a shell command that prints WAN statistics and sums the per-line counters into one
 * WanStatistics. Each counter line adds its value after ":" to a running total through
 * bindPonStatic. Only the four packet totals are copied into the result, as decimal strings.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class PonStatisticsCommand implements OnuConfigValues {

	@Override
	public void setManager(CommandManager cm) {
		if (cm != null) {
			AbstractCommand tmpCmd = new ShellCommand();
			tmpCmd.index = OnuCommand.EG_GET_PON_STAT.ordinal();
			tmpCmd.name = OnuCommand.EG_GET_PON_STAT.toString();
			tmpCmd.retryCount = 196608;
			tmpCmd.parser = this;
			cm.addCommand(tmpCmd);
		}
	}

	@Override
	public String buildCommand(final Object... args) {
		return "ctwan showstats";
	}


	@Override
	@SuppressWarnings("unchecked")
	public <V> V getValue(String cmdstr) throws ParseException {
		String e;
		long packetsSend = 0;//发出包总和
		long packetsRec = 0;//接收包总和
		long packetsDropRx = 0;//接收丢包总和
		long packetsDropTx = 0;//发出丢包总和
		long bytesRec = 0;//接收流量
		long bytesSend = 0;//发出流量

		if (TextUtils.isEmpty(cmdstr)) {
			e = "命令没有返回";
			throw new ParseException(e, 0);
		}
		String[] line = cmdstr.split("\r\n");
		// Each line adds to at most one total, chosen by the first matching keyword.
		// "RxDropPackets" does not contain "RxPackets", so drop lines reach their own branches.
		// Lines whose value is missing or non-numeric leave their total as it was.
		for (String t : line) {
			if (!TextUtils.isEmpty(t)) {
				if (t.contains("TxPackets")) {
					String addTxPackets = OnuCommandUtil.splitValue(t, ":");
					packetsSend = bindPonStatic(packetsSend, addTxPackets);
				} else if (t.contains("RxPackets")) {
					String addRxPackets = OnuCommandUtil.splitValue(t, ":");
					packetsRec = bindPonStatic(packetsRec, addRxPackets);
				} else if (t.contains("RxDropPackets")) {
					String addRxDropPackets = OnuCommandUtil.splitValue(t, ":");
					packetsDropRx = bindPonStatic(packetsDropRx, addRxDropPackets);
				} else if (t.contains("TxDropPackets")) {
					String addTxDropPackets = OnuCommandUtil.splitValue(t, ":");
					packetsDropTx = bindPonStatic(packetsDropTx, addTxDropPackets);

				} else if (t.contains("RxBytes")) {
					String addRxBytes = OnuCommandUtil.splitValue(t, ":");
					bytesRec = bindPonStatic(bytesRec, addRxBytes);
				} else if (t.contains("TxBytes")) {
					String addTxBytes = OnuCommandUtil.splitValue(t, ":");
					bytesSend = bindPonStatic(bytesSend, addTxBytes);
				}
			}
		}
		// Totals start at 0, so a reply with no counter lines still yields a WanStatistics whose
		// four packet fields are all "0".
		WanStatistics wanStatic = new WanStatistics();
		wanStatic.packetsSent = String.valueOf(packetsSend);
		wanStatic.packetsReceived =  String.valueOf(packetsRec);
		wanStatic.packetsDroppedRx =  String.valueOf(packetsDropRx);
		wanStatic.packetsDroppedTx =  String.valueOf(packetsDropTx);

		return (V) wanStatic;
	}

    /**
     * 求和操作
     */
    private long bindPonStatic(long srcNum, String strAddNum) {
		// The value is parsed as a double and added with a compound assignment, which narrows the
		// sum back to long. For example, 10 plus "2.7" gives 12.7, which truncates to 12.
		if (!TextUtils.isEmpty(strAddNum) && OnuCommandUtil.isNumber(strAddNum)) {
			srcNum += Double.parseDouble(strAddNum);
		}
		return srcNum;
	}
}
