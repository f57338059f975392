package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * 获取epon的注册状态
 *
 */
class GetEponRegStatusCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
	if (manager != null) {
	    AbstractCommand cmd=null;
	    
	    cmd = new ShellCommand();
	    cmd.index = OnuCommand.E_GET_EPON_REG.ordinal();
	    cmd.name = OnuCommand.E_GET_EPON_REG.toString();

	    cmd.retryCount = 131072;
	    cmd.parser = this;
	    manager.addCommand(cmd);
	}
    }

	@Override
	public String buildCommand(Object... params) {
		return "epon status";
	}

	@Override
	public <V> V getValue(String value) throws ParseException {
		if (TextUtils.isEmpty(value))
			throw new ParseException("命令没有返回", 0);
		String[] line = value.split("\r\n");
		EponAuthStatus eponAuthStatus = new EponAuthStatus();
		eponAuthStatus
				.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
		for (String t : line) {
			if (TextUtils.isEmpty(t)) {
				continue;
			}
			if (t.contains("Up")) {
				// 已经注册成功了
				eponAuthStatus
						.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
			} else if (t.contains("NoLink")) {
				eponAuthStatus
						.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
			} else if (t.contains("Error")) {
				// 注册失败了
				eponAuthStatus
						.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
			} else if (t.contains("Disabled")) {
				eponAuthStatus
						.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
			}
		}
		return (V) eponAuthStatus;
	}

}
