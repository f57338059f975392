/*
 * Abstract poller that runs a WAN connection query every second and passes each non-empty result
 * to onWanStateResult. Empty results, exceptions and a missing executor are logged, and polling
 * continues. The thread ends on requestStop or on an interrupt during the wait.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class WanStateListenThread extends Thread {
	private static final String TAG = WanStateListenThread.class.getSimpleName();
	private static final int POLL_INTERVAL = 1000;

	protected OnuListener listener = null;
	private BeanOnuCmd wanCmd = null;
	protected OnuCmdExecutor cmdExecutor = null;
	private boolean stopped = false;
	protected Map<String, Object> resultMap = new HashMap<String, Object>();

	/**
	 * Unlike the heartbeat and PPPoE threads, nothing is checked here; a null executor only causes
	 * a log line on every pass.
	 */
	public WanStateListenThread(OnuListener notify, OnuCmdExecutor cmdExec, BeanOnuCmd cmd) {
		this.wanCmd = cmd;
		this.listener = notify;
		this.cmdExecutor = cmdExec;
	    }

	@Override
	public void run() {
		LogUtil.debug(TAG, "ThreadWanStateListenBase starting..............");
		stopped = false;
		while (!stopped) {
			Map<String, Object> res = null;
			if (cmdExecutor != null) {
				try {
					res = cmdExecutor.execCmd(wanCmd, null);
					if (res != null && res.size() > 0) {
						onWanStateResult(res);
						// The map is cleared after the callback, so implementations must copy any
						// values they keep.
						res.clear();
					} else {
						LogUtil.error(TAG,
								"wan连接 没有查询到有效内容...");
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "查询wan连接命令执行异常");
				}
			} else {
				LogUtil.error(TAG,"命令执行器cmdExec == null");
			}

			try {
				sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
		LogUtil.debug(TAG, "ThreadWanStateListenBase 退出线程..........");
	}

	public void requestStop() {
		stopped = true;
	}

	public abstract void onWanStateResult(Map<String, Object> res);
}
