package com.ralvivan;

import java.text.ParseException;

/**
 * ACS Url的连接请求验证用户名
 * 
 */
class SetAcsConnectionRequestUsernameCommand implements OnuConfigValues {
    public static final String tag = SetAcsConnectionRequestUsernameCommand.class
            .getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
    	    cmd.name=OnuCommand.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		String reqUser = (String) args[0];
		return String
				.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername %s",
						singleLine(reqUser));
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
