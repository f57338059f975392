package com.ralvivan;

import java.text.ParseException;

/**
 * @deprecated 设置ONU硬件版本
 *
 */
@Deprecated
class SetHardwareVersionCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
	if (manager != null) {
	    AbstractCommand cmd = new ShellCommand();
	    cmd.retryCount = 196608;
	    cmd.timeout = 17000;
	    cmd.parser = this;
	    manager.addCommand(cmd);
	}
    }

    @Override
    public String buildCommand(Object... params) {
	Object[] args = CommandUtils.getParams(1, params);
	String hardwareVersion = singleLine((String) args[0]);
	return String.format(
		"mdm setpv InternetGatewayDevice.DeviceInfo.HardwareVersion %s",
		hardwareVersion);
    }

    @Override
    public <V> V getValue(String value) throws ParseException {
	return OnuCommandUtil.parseSuccess(value);
    }

    private static String singleLine(Object value) {
	String text = String.valueOf(value);
	for (int i = 0; i < text.length(); i++) {
	    if (Character.isISOControl(text.charAt(i))) {
		throw new IllegalArgumentException("参数包含控制字符");
	    }
	}
	return text;
    }

}
