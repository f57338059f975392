/*
 * Reads transmitted optical power with laser power --txread and returns it as a display string
 * under key_param_tx_power. It follows the same flow as LaserRxQuery: execute sends the command
 * with this object as builder and parser, and lets sendCmd failures propagate unchanged.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class LaserTxQuery implements CmdHandler {

	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if(cmdManager != null){
			BeanOnuCmd cmd = new BeanOnuCmd();
			cmd.setCmdID(OnuCmdId.EG_GET_LASER_TX.ordinal());
			cmd.setCmdName(OnuCmdId.EG_GET_LASER_TX.toString());
			cmd.setCmdAttr(196865);
			cmd.setWaitTime(17000);
			cmd.setCmdComb(this);
			cmd.setCmdParser(this);
			
			cmdManager.sendCmd(cmd);
		}

	}

	@Override
	public String buildCommand(Map<String, Object> params) {

		String command = "laser power --txread";
		return command;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response)
			throws ParseException {

		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			
			throw new ParseException("命令没有返回",0);
		}
		String[] lines = response.split("\r\n");
		if(lines.length > 0){
			
			for (String l : lines) {
				
				if(l.contains("dBm")){
				
					// The first line containing dBm supplies the value once '=' and the unit are
					// removed. For example, '= 2.1 dBm' becomes 2.1.
					String valueTx = l.replace("=", "").replace("dBm", "").trim();
					// Only text containing -inf or -40 becomes '-- dBm'. Unlike LaserRxQuery, a
					// bare inf goes on to Float.parseFloat.
					if(valueTx.contains("-inf") || valueTx.contains("-40")){
						
						valueTx = "-- dBm";
					}else{
						
						float f = Float.parseFloat(valueTx);
						// Three decimals plus the unit: 2.1 is shown as '2.100 dBm'. Unreadable
						// text throws NumberFormatException from parseFloat.
						final DecimalFormat format = new DecimalFormat("##0.000 dBm");
						valueTx= format.format(f);
					}
					ret.put("key_param_tx_power", valueTx);
					
					break;
				}
			}
		}
		return ret;
	}

}
