/*
 * Sums PON traffic counters from the ctwan showstats reply into six totals. parseResponse walks
 * every line, matches it to a counter by label, splits the value on ':' and adds it through
 * addToCount, so repeated labels accumulate rather than overwrite. All six keys are always present
 * in the result as decimal strings, and a counter that never appears is reported as 0.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取PON口统计信息
 * 
 */
class PonStatQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_PON_STAT.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_PON_STAT.toString());
			cmd.setCmdAttr(196865);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			
			try {
				
				cmdManager.sendCmd(cmd);
				
			} catch (Exception e) {
				
				throw new Exception(e.toString()+":"+cmd.getCmdName());
			}
		}
		
	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String command = "ctwan showstats";
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			
			throw new ParseException("命令没有返回",0);
		}
		
		// Each total starts at zero, which is why a counter absent from the reply is reported as
		// 0.
		long packetSend = 0;
		long packetRec = 0;
		long packetDropRx = 0;
		long packetDropTx = 0;
		long byteRec = 0;
		long byteSend = 0;
		
		String[] line = response.split("\r\n");
		for (String t : line) {
			
			if(TextUtils.isEmpty(t)){
				
				continue;
			}
			// Labels are tested with contains in this order, and only the first match counts, so a
			// line adds to at most one total. For example, TxPackets: 120 adds 120 to packetSend.
			if(t.contains("TxPackets")){
				
				String packetSends = OnuCmdUtil.splitValue(t, ":");
				packetSend = addToCount(packetSend, packetSends);
				
			}else if(t.contains("RxPackets")){
				
				String packetRecs = OnuCmdUtil.splitValue(t, ":");
				packetRec = addToCount(packetRec, packetRecs);
				
			}else if(t.contains("RxDropPackets")){
				
				String packetDropRxs = OnuCmdUtil.splitValue(t, ":");
				packetDropRx = addToCount(packetDropRx, packetDropRxs);
				
			}else if(t.contains("TxDropPackets")){
				
				String packetDropTxs = OnuCmdUtil.splitValue(t, ":");
				packetDropTx = addToCount(packetDropTx, packetDropTxs);
				
			}else if(t.contains("RxBytes")){
				
				String byteRecs = OnuCmdUtil.splitValue(t, ":");
				byteRec = addToCount(byteRec, byteRecs);
				
			}else if(t.contains("TxBytes")){
				
				String byteSends = OnuCmdUtil.splitValue(t, ":");
				byteSend = addToCount(byteSend, byteSends);
			}
		}
		
		// The totals are converted to strings only after the loop, once every line has been added
		// in.
		ret.put("key_param_packets_sent", String.valueOf(packetSend));
		ret.put("key_param_apckets_received", String.valueOf(packetRec));
		ret.put("key_param_packets_droped_RX", String.valueOf(packetDropRx));
		ret.put("key_param_packets_droped_TX", String.valueOf(packetDropTx));
		ret.put("key_param_bytes_received", String.valueOf(byteRec));
		ret.put("key_param_bytes_sent", String.valueOf(byteSend));

		return ret;
	}
	
	/**
	 * Adds one counter value to a running total and returns the new total. Empty text, or text
	 * that OnuCmdUtil.isNumeric rejects, leaves the total unchanged. The compound assignment adds
	 * as a double and narrows back to long, which drops any fraction: 5 plus 3.7 gives 8.
	 */
	private long addToCount(long srcNum, String strAddNum){
		
		if(!TextUtils.isEmpty(strAddNum)){
			
			if(OnuCmdUtil.isNumeric(strAddNum)){
				
				srcNum += Double.parseDouble(strAddNum);
			}
		}
		
		return srcNum;
	}

}
