/*
 * Polls the ONU every 2 s with a PPPoE status command and hands each non-empty result to the
 * onPppoeResult hook, which subclasses override. Failures are only logged; nothing is counted and
 * no event is raised.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.OnuCmdExecutor;
import com.ralvivan.support.onu.bean.BeanOnuCmd;
import com.ralvivan.support.util.LogUtil;

import java.util.Map;

public class PppoeStatusThread extends Thread {
	private static final String TAG = PppoeStatusThread.class.getSimpleName();
	private static final int POLL_INTERVAL = 2 * 1000;
	private OnuCmdExecutor cmdExecutor = null;
	protected OnuListener listener = null;
	private BeanOnuCmd pppoeCmd = null;
	private boolean stopped = false;

	public PppoeStatusThread(OnuListener notify, OnuCmdExecutor cmdExec, BeanOnuCmd cmd)
			throws Exception {
		// The command must have a parser and a combiner, and the executor must be present; a null
		// listener is allowed.
		if (cmd == null || cmd.getCmdParser() == null || cmd.getCmdComb() == null)
			throw new Exception(
					"pppoe状态检查命令异常");
		pppoeCmd = cmd;

		if (cmdExec == null)
			throw new Exception(
					"通信连接器异常");
		cmdExecutor = cmdExec;

		if (notify != null)
			listener = notify;
	}

	@Override
	public void run() {
		stopped = false;
		while (!stopped) {
			Map<String, Object> res = null;
			if (cmdExecutor != null) {
				try {
					res = cmdExecutor.execCmd(pppoeCmd, null);
					if (res != null && res.size() > 0) {
						onPppoeResult(res);
						// Cleared once the hook returns, so the hook must copy whatever it keeps.
						res.clear();
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "PPPOE 仿真状态查询执行失败." + e.getMessage());
				}
			} else {
				LogUtil.error(TAG,
						"传进的命令执行器为空（mCmdExec).");
			}

			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				// Besides requestStop, an interrupt during the wait also ends polling.
				break;
			}
		}

		// super.run() does nothing here, since the thread was created without a Runnable.
		super.run();
	}

	public void requestStop() {
		stopped = true;
	}

	protected void onPppoeResult(Map<String, Object> res) {

	}

}
