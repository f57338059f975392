package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.PppoeStateMonitor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

/**
 * 生成PPPoE状态监控线程
 */
public class OnuCheckerFactory2 {

	public static PppoeStatusThread createChecker(OnuListener notify, OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
		try {
			return new PppoeStateMonitor(notify, cmdExec, cmd);
		} catch (Exception e) {
			LogUtil.error(OnuCheckerFactory2.class.getSimpleName(), e.getMessage());
			return null;
		}
	}
}
