package com.ralvivan;

import java.text.ParseException;

/**
 * 设置tr069 序列号
 * 
 */
class SetSerialNumberCommand implements OnuConfigValues {
    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_CPE_SN.ordinal();
    	    cmd.name=OnuCommand.EG_SET_CPE_SN.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		String tr069SN = singleLine((String) CommandUtils.getParams(1, params)[0]);
		return String
				.format("mdm setpv InternetGatewayDevice.DeviceInfo.SerialNumber %s", tr069SN);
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

	@Override
	public <V> V getValue(String value) throws ParseException {
		return OnuCommandUtil.parsePrompt(value);
	}

}
