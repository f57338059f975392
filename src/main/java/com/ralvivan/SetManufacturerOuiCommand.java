package com.ralvivan;

import java.text.ParseException;

/**
 * 设置厂商的OUI
 * 
 */
class SetManufacturerOuiCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_CPE_MANUFACTUREROUI.ordinal();
    	    cmd.name=OnuCommand.EG_SET_CPE_MANUFACTUREROUI.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		// 传入的参数未被使用，总是写入固定的OUI
		String inputOui = (String) args[0];
		String oui = "001A06";
		return String.format(
				"mdm setpv InternetGatewayDevice.DeviceInfo.ManufacturerOUI %s", oui);
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parsePrompt(value);
	}

}
