package com.ralvivan;

import java.text.ParseException;

/**
 * 设置远程ACS Url
 * 
 */
class SetAcsUrlCommand implements OnuConfigValues {
    public static final String tag = SetAcsUrlCommand.class.getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_TR069ACS_URL.ordinal();
    	    cmd.name=OnuCommand.EG_SET_TR069ACS_URL.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		String url = (String) args[0];
		return String.format(
				"mdm setpv InternetGatewayDevice.ManagementServer.URL %s", singleLine(url));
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
