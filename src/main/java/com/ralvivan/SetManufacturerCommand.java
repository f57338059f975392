package com.ralvivan;

import java.text.ParseException;

/**
 * 设置厂商代码
 *
 */
class SetManufacturerCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_CPE_MANUFACTURER.ordinal();
    	    cmd.name=OnuCommand.EG_SET_CPE_MANUFACTURER.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		return "mdm setpv InternetGatewayDevice.DeviceInfo.Manufacturer ACME";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parseSuccess(value);
	}

}
