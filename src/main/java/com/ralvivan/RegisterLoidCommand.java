package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * 注册到OLT
 *
 */
class RegisterLoidCommand implements OnuConfigValues {
	
    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_ACS_REGISTER.ordinal();
    	    cmd.name=OnuCommand.EG_SET_ACS_REGISTER.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		if (params == null || params.length < 2) {
			return "register";
		} else if (params.length == 2) {
			LoidAuthInfo mLoidAuthInfo = (LoidAuthInfo) params[0];
			String loid = singleLine(mLoidAuthInfo.getLoid());
			String pwd = singleLine(mLoidAuthInfo.getPassword());
			return String.format("register %s %s", loid, pwd);
		} else {
			throw new RuntimeException("参数为空或没有loid/pwd");
		}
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
