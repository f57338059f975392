/*
 * Subclass of HeartbeatThread that adds nothing and passes the listener, executor and command to
 * its constructor unchanged.
 */
package com.ralvivan;

import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.onu.onumain.HeartbeatThread;
import com.ralvivan.support.onu.onumain.OnuListener;

public class OnuDefaultTask extends HeartbeatThread {

	public OnuDefaultTask(OnuListener notify, OnuCmdExecutor cmdExec,
			BeanOnuCmd cmd) throws Exception {
		super(notify, cmdExec, cmd);
	}

}
