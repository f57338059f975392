/*
 * Base session that records the time of the last I/O and runs a background watchdog thread. After
 * the idle timeout passes with no activity, the watchdog calls the callback's onStop. connect
 * starts the watchdog once and stamps activity, sendCommand and readUntilPrompt only refresh that
 * stamp, and disconnect stops the thread. Subclasses call these super methods to keep the timer
 * current.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class IdleCheckedSession implements Session {

	private IdleWatchdog watchdog;

	OnuCallback ioHandler = null; // IO事件监听
	/**
	 * Defaults to 20 s. setIdleTimeout ignores any value below that, so the timeout never drops
	 * under 20 s.
	 */
	private long idleTimeoutMs = 20000L;
	private long lastActivityMs = 0L;

	IdleCheckedSession(OnuCallback ioHandler) {
		this.ioHandler = ioHandler;
	}

	@Override
	public OnuConst.ErrorNO connect() {
		// A second connect while the watchdog exists reuses it and only refreshes the activity
		// stamp.
		if (watchdog == null) {
			// 启动闲置检测
			watchdog = new IdleWatchdog();
			watchdog.start();
		}
		lastActivityMs = System.currentTimeMillis();
		if (hasIoHandler())
			ioHandler.onCancel();
		return OnuConst.ErrorNO.SUCCESS;
	}

	@Override
	public OnuConst.ErrorNO disconnect() {
		if (watchdog != null && watchdog.isAlive()) {
			watchdog.interrupt();
			watchdog = null;
		}
		return OnuConst.ErrorNO.SUCCESS;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String sendCommand(String cmd, int timeoutMs, String... prompts)
			throws IOException, InterruptedException {
		lastActivityMs = System.currentTimeMillis();
		// 刷新闲置计时
		return null;
	}

	@Override
	public String readUntilPrompt(String... prompts) throws IOException,
			InterruptedException {
		lastActivityMs = System.currentTimeMillis();
		return null;
	}

	@Override
	public void setIdleTimeout(TimeUnit timeUnit, long time) {
		long timeIdle = timeUnit.toMillis(time);
		// For example, 10 SECONDS (10000 ms) is ignored and the old timeout stays, while 1 MINUTES
		// (60000 ms) is accepted.
		if (timeIdle >= 20000L)
			this.idleTimeoutMs = timeIdle;
	}

	boolean hasIoHandler() {
		return ioHandler != null;
	}

	/**
	 * 监控会话闲置的线程
	 */
	private class IdleWatchdog extends Thread {

		boolean running = true;

		@Override
		public void interrupt() {
			// Clearing the loop flag as well as interrupting ends the loop whether the thread is
			// sleeping or in the middle of a check.
			running = false;
			super.interrupt();
		}

		@Override
		public void run() {
			while (!isInterrupted() && running) {
				long curTime = System.currentTimeMillis();
				// The check runs every 2 s, so onStop can fire up to about 2 s late. The stamp is
				// then reset, so onStop fires again after another full timeout if the session
				// stays idle.
				if (curTime - lastActivityMs > idleTimeoutMs) {
					if (hasIoHandler()) {
						ioHandler.onStop();
					}
					lastActivityMs = curTime; // reset idle timer
				}
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

}
