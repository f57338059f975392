package com.ralvivan;

import java.io.IOException;

/**
 * 带闲置检测的会话基类：闲置超时时通知 {@link SessionListener#onClose()}
 */
public abstract class AbstractSession implements OnuConnector {

	private IdleWatchdog watchdog;
	protected SessionListener ioHandler = null; // IO事件监听
	private long idleTimeoutMs = 20000L;
	private volatile long lastActivityMs = 0L;

	public AbstractSession(SessionListener ioHandler) {
		this.ioHandler = ioHandler;
	}

	@Override
	public void connect() throws IOException {
		if (watchdog == null) {
			// 启动闲置检测
			watchdog = new IdleWatchdog();
			watchdog.start();
		}
		lastActivityMs = System.currentTimeMillis();
	}

	@Override
	public void disconnect() throws IOException {
		if (watchdog != null && watchdog.isAlive()) {
			watchdog.interrupt();
		}
		watchdog = null;
		if (hasIoHandler())
			ioHandler.onDisconnected();
	}

	@Override
	public void close() throws IOException {
		try {
			logout();
		} finally {
			disconnect();
		}
	}

	@Override
	public String sendCommand(String command, int timeout, String... regex) throws IOException {
		// 刷新闲置计时
		lastActivityMs = System.currentTimeMillis();
		return null;
	}

	@Override
	public String sendCmd(String command, int timeout) throws IOException, InterruptedException {
		return sendCommand(command, timeout);
	}

	@Override
	public String readUntilPrompt(String... regex) throws IOException {
		lastActivityMs = System.currentTimeMillis();
		return null;
	}

	public void setIdleTimeout(long timeoutMs) {
		this.idleTimeoutMs = timeoutMs;
	}

	protected boolean hasIoHandler() {
		return ioHandler != null;
	}

	/**
	 * 监控会话闲置的线程
	 */
	private class IdleWatchdog extends Thread {
		volatile boolean running = true;

		IdleWatchdog() {
			setDaemon(true);
		}

		@Override
		public void interrupt() {
			running = false;
			super.interrupt();
		}

		@Override
		public void run() {
			while (!isInterrupted() && running) {
				long curTime = System.currentTimeMillis();
				if (curTime - lastActivityMs > idleTimeoutMs) {
					lastActivityMs = curTime; // reset idle timer
					if (hasIoHandler()) {
						ioHandler.onClose();
					}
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
