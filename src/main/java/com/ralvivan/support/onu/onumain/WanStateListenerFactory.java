package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.WanConnectionMonitor;
import com.ralvivan.WanConnectionWatcher;

/**
 * 生成并启动WAN连接状态监控线程
 */
public class WanStateListenerFactory {

	public static WanStateListenThread createWanStateListener(OnuListener notify, OnuCmdExecutor cmdExec) {
		WanStateListenThread thread;
		if (OnuState.getInstance().getManufacture() == OnuState.MANUFACTURE.BROADCOM) {
			thread = new WanConnectionMonitor(notify, cmdExec);
		} else {
			thread = new WanConnectionWatcher(notify, cmdExec);
		}
		thread.start();
		return thread;
	}
}
