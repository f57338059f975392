package com.ralvivan;

import java.text.ParseException;

/**
 * 设定ACS url的验证密码
 * 
 */
class SetAcsPasswordCommand implements OnuConfigValues {
    public static final String tag = SetAcsPasswordCommand.class
            .getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_TR069ACS_PASSWORD.ordinal();
    	    cmd.name=OnuCommand.EG_SET_TR069ACS_PASSWORD.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		String pwd = (String) args[0];
		if (pwd.contains("hgw")) {
			pwd = "hgw";
		} else if (pwd.contains("cpe")) {
			pwd = "cpe";
		}
		return String.format(
				"mdm setpv InternetGatewayDevice.ManagementServer.Password %s",
				singleLine(pwd));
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
