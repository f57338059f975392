package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.HeartbeatThread;
import com.ralvivan.support.onu.onumain.OnuListener;

/**
 * ZTE ONU 心跳线程
 */
public class ZteHeartMonitor extends HeartbeatThread {

	public ZteHeartMonitor(OnuListener notify, OnuCmdExecutor cmdExec,
			BeanOnuCmd cmd) throws Exception {
		super(notify, cmdExec, cmd);
	}
}
