/*
 * Sets the TR-069 ProductClass on the ONU with an mdm setpv command. execute sends the command in
 * a BeanOnuCmd that uses this handler as builder and parser.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.OnuState;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class SetProductClassCommand2 implements CmdHandler
{
	@Override
	public void execute(OnuCmdManager cmdManager) throws Exception {
		if (cmdManager == null)
			return;
		BeanOnuCmd cmd = new BeanOnuCmd();
		cmd.setCmdID(OnuCmdId.EG_SET_CPE_PRODUCTCLASS.ordinal());
		cmd.setCmdName(OnuCmdId.EG_SET_CPE_PRODUCTCLASS.toString());
		cmd.setCmdAttr(197122);
        cmd.setWaitTime(17000);
		cmd.setCmdComb(this);
		cmd.setCmdParser(this);
		try {
			cmdManager.sendCmd(cmd);
		} catch (Exception e) {
			throw new Exception(e.toString() + ":" + cmd.getCmdName());
		}		
	}

	@Override
	public String buildCommand(Map<String, Object> params) {
        // The value comes from the shared OnuState singleton, not from params. A GPON ONU gets
        // X610, while EPON and UNKNOWN both get X410.
        String cmd = String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ProductClass %s", OnuState.getInstance().getOnuType() == OnuState.ONUTYPE.GPON ? "X610" : "X410");

        return cmd;
	}

	@Override
	public HashMap<String, Object> parseResponse(String response) throws ParseException {
        return OnuCmdUtil.parseSuccess(response);
	}

}
