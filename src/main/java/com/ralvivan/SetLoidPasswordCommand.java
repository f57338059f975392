package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.LogUtil;

import java.text.ParseException;

/**
 * 设置用户注册信息,就是LOID号和密码
 * 
 */
class SetLoidPasswordCommand implements OnuConfigValues {
    private static final String tag = SetLoidPasswordCommand.class
	    .getSimpleName();

    @Override
    public void setManager(CommandManager manager) {
    	if (manager!=null) {
    	    AbstractCommand cmd=new ShellCommand();
    	    cmd.index=OnuCommand.EG_SET_LOID_PWD.ordinal();
    	    cmd.name=OnuCommand.EG_SET_LOID_PWD.toString();

    	    cmd.retryCount=196608;
    	    cmd.timeout=17000;
    	    cmd.parser=this;
    	    manager.addCommand(cmd);
    	}
    }

	@Override
	public String buildCommand(Object... params) {
		Object[] args = CommandUtils.getParams(1, params);
		LoidAuthInfo mLoidAuthInfo = (LoidAuthInfo) args[0];
		String loid = mLoidAuthInfo.getLoid();
		String pwd = mLoidAuthInfo.getPassword();

		if (TextUtils.isEmpty(pwd)) {
			pwd = "\"\"";
		}
		if (TextUtils.isEmpty(loid)) {
			LogUtil.error(tag, "没有找到设置的loid参数值");
			throw new RuntimeException("没有找到设置的loid参数值");
		}
		loid = singleLine(loid);
		pwd = singleLine(pwd);
		return TextUtils.isEmpty(pwd) ? String.format("loid --loid %s", loid)
				: String.format("loid --loid %s --password %s", loid, pwd);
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
		return OnuCommandUtil.parseSuccess(value);
	}

}
