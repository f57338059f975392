/*
 * Login and command exchange shared by Telnet-style ONU sessions. connect keeps opening the socket
 * for up to 60 s, reads the banner up to the login prompt, and picks one of three device types
 * from the banner text. On success it records the type in OnuStatus, binds a CommandManager to
 * this session, and starts idle checking through the parent. sendCommand writes a line, then polls
 * the input until one of the expected prompts appears or the timeout passes, firing the callback's
 * progress, success and error hooks. Subclasses supply only the socket and its streams.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ObjectUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

/**
 * 登录后的会话把它看作是一个有状态的连接
 */
abstract class TelnetSession extends IdleCheckedSession {

	private final String logTag = getClass().getName();
	private TransmissionChannel channel = null;
	private boolean loginAborted = false;
	private final long loginTimeoutMs = 60000L;
	private PrintStream telnetOut;
	private InputStream telnetIn;
	private CommandManager device;
	/**
	 * 131072 chars. The same size is used for the socket receive buffer in OnuTelnetSession.
	 */
	final int bufferSize = 128 * 1024;
	private final char[] readBuffer = new char[bufferSize];
	private Context context;
	private OnuStatus onuSettings;

	TelnetSession(Context context, OnuCallback mIoHandler,
			TransmissionChannel transmissionChannel) throws SocketException {
		super(mIoHandler);
		this.context = context;
		this.channel = ObjectUtils
				.checkNotNull(transmissionChannel);
		onuSettings = OnuStatus.getInstance();
	}

	@Override
	public synchronized OnuConst.ErrorNO connect() {
		// The channel must already be open. If it is not, the method fails at once without
		// touching the socket.
		if (channel == null || !channel.isConnected())
			return OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
		// Cleared here so that an earlier disconnect does not stop this attempt. disconnect sets
		// it again to end the loop between attempts.
		loginAborted = false;
		long ts = SystemClock.elapsedRealtime();
		try {
			while (true) {
				long curTime = SystemClock.elapsedRealtime();
				// The limit is checked only between attempts, so one attempt in progress can run
				// past 60 s, for example during a 17 s prompt read.
				if ((curTime - ts) > loginTimeoutMs || loginAborted == true)
					break; // 超时或已经断开链接
				LogUtil.verbose(logTag, "链接ONU耗时-->" + (curTime - ts) / 1000 + "s");
				try {
					openSocket();
					// 登陆相关的操作步骤，可能需要更改
					telnetIn = getInputStream();
					telnetOut = new PrintStream(getOutputStream());
					String loginInfo = readUntilPrompt("ogin:");
					LogUtil.debug(logTag, "Telnet Welcome Info-->" + loginInfo);
					// The banner decides the device type: X460 or X660 means type A, BCM96838
					// means type B, and tc login: means type C. An unknown banner falls through
					// and the loop opens the socket again.
					if (loginInfo.contains("X460") || loginInfo.contains("X660")) {
						// 链接上了ONU A
						if (connectTypeA(loginInfo)) {
							super.connect(); // 启动闲置检测
							return OnuConst.ErrorNO.SUCCESS;
						}
					} else if (loginInfo.contains("BCM96838 Broadband Router")) {
						// 链接上了ONU B
						if (loginTypeB()) {
							super.connect(); // 启动闲置检测
							return OnuConst.ErrorNO.SUCCESS;
						}
					} else if (loginInfo.contains("tc login:")) {
						// 链接上了ONU C-TP-LINK
						if (loginTypeC()) {
							super.connect(); // 启动闲置检测
							return OnuConst.ErrorNO.SUCCESS;
						}
					}
				} catch (IOException e) {
					// Connection or read failures wait 1 s and retry. An interrupt is turned into
					// FAIL_CONNECTION_STATE_ERROR, and any other exception ends with FAIL.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
					return OnuConst.ErrorNO.FAIL;
				}
			}
		} catch (InterruptedException e) {
			return OnuConst.ErrorNO.FAIL_CONNECTION_STATE_ERROR;
		}
		return OnuConst.ErrorNO.FAIL;
	}

	@Override
	public synchronized OnuConst.ErrorNO disconnect() {
		// The watchdog is stopped first. The device is released and cleared, so getCommandManager
		// returns null afterwards.
		super.disconnect(); // 禁用闲置检测
		loginAborted = true;
		if (device != null) { // 释放handler
			device.release();
			device = null;
		}
		return OnuConst.ErrorNO.SUCCESS;
	}

	@Override
	public CommandManager getCommandManager() {
		return device;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	private boolean connectTypeA(String loginInfo) throws IOException,
			InterruptedException {
		// Type A sends no credentials. The PON type is inferred from the banner text, for example
		// X460 maps to EPON.
		OnuConst.OnuType onuType = OnuConst.OnuType.TypeA;
		onuSettings.setOnuType(onuType);
		if (loginInfo.contains("X460"))
			onuSettings.setPonType(OnuConst.PonType.EPON);
		else if (loginInfo.contains("X660"))
			onuSettings.setPonType(OnuConst.PonType.GPON);
		onuSettings.setLoggedIn(true);
		device = CommandManager.getInstance(context, onuType);
		device.setSession(this); // 绑定设备操作句柄与通讯句柄
		return true;
	}

	private boolean loginTypeB() throws Exception {
		OnuConst.OnuType onuType = OnuConst.OnuType.TypeB;
		onuSettings.setOnuType(onuType);
		onuSettings.setLoggedIn(true);
		OnuStatus.getInstance().setOnuType(onuType);
		String user = "admin";
		String pwd = "admin";
		// The username is sent while waiting for the password prompt. The password reply is read
		// with the default prompts, and login counts as successful only if " > " appears.
		sendCommand(user, 10000, "assword:");
		String response = sendCommand(pwd, 10000);
		LogUtil.debug(logTag, response);
		boolean logFinished = response.contains(" > ");
		if (logFinished) { // 登录成功
			LogUtil.info(logTag, OnuStatus.getInstance().getOnuType().name() + " 登陆成功");
			device = CommandManager.getInstance(context, onuType);
			device.setSession(this); // 绑定设备操作句柄与通讯句柄
			// The PON type is queried through the manager that was just bound, so setSession must
			// run before this call.
			OnuConst.PonType ponType = device.getOperations().getPonType();
			OnuStatus.getInstance().setPonType(ponType);
			return true;
		}
		return false;
	}

	private boolean loginTypeC() throws Exception {
		OnuConst.OnuType onuType = OnuConst.OnuType.TypeC;
		onuSettings.setOnuType(onuType);
		onuSettings.setLoggedIn(true);
		String user = "admin";
		String pwd = "1234";
		sendCommand(user, 10000, "assword:");
		String response = sendCommand(pwd, 10000);
		LogUtil.debug(logTag, response);
		// Type C accepts the login when the reply contains "# ".
		boolean logFinished = response.contains("# ");
		if (logFinished) { // 登录成功
			LogUtil.info(logTag, OnuStatus.getInstance().getOnuType().name() + " 登陆成功");
			device = CommandManager.getInstance(context, onuType);
			device.setSession(this); // 绑定设备操作句柄与通讯句柄
			OnuOperations configure = device
					.getOperations();
			OnuConst.PonType ponType = configure.getPonType();
			OnuStatus.getInstance().setPonType(ponType);
			return true;
		}
		return false;
	}

	@Override
	public synchronized String sendCommand(String cmd, int timeoutMs,
			String... prompts) throws IOException, InterruptedException {
		// writeCommand either returns true or throws, so every command that is sent refreshes the
		// idle stamp.
		if (writeCommand(cmd)) {
			super.sendCommand(cmd, timeoutMs, prompts); // 刷新闲置计时
		}
		StringBuilder ret = new StringBuilder();
		if (prompts == null || prompts.length == 0) {
			// With no prompts given, the read waits for any of three default shell prompts.
			readResponse(ret, timeoutMs, "/ #", " > ", "# ");
		} else {
			readResponse(ret, timeoutMs, prompts);
		}
		return ret.toString();
	}

	@Override
	public synchronized String readUntilPrompt(String... prompts)
			throws IOException, InterruptedException {
		StringBuilder ret = new StringBuilder();
		if (prompts == null || prompts.length == 0) {
			// Without prompts the read waits only 20 ms. With prompts it waits up to 17 s, which
			// applies to connect's login-prompt read.
			readResponse(ret, 20, "/ #", " > ", "# ");
		} else {
			readResponse(ret, 17000, prompts);
		}
		return ret.toString();
	}

	private boolean writeCommand(String command) throws IOException {
		// The check is on the transmission channel, not the Telnet socket, so a dropped socket is
		// not detected here.
		if (channel.isConnected()) {
			telnetOut.println(command);
			telnetOut.flush();
			if (hasIoHandler())
				ioHandler.onProgress(command);
			return true;
		} else {
			LogUtil.error(logTag, "发送异常，连接断开");
			IOException exception = new IOException("连接已断开");
			if (hasIoHandler())
				ioHandler.onError(exception);
			throw exception;
		}
	}

	/**
	 * Returns null when no bytes are waiting, which makes readResponse poll instead of block. It
	 * reads at most bufferSize - 1 chars per call.
	 */
	private String readAvailable() throws IOException {
		if (telnetIn.available() > 0) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					telnetIn));
			int n = reader.read(readBuffer, 0, bufferSize - 1);
			return new String(readBuffer, 0, n);
		}
		return null;
	}

	/**
	 * 读取到指定提示符或者到达指定的超时时间,则停止读取
	 * 
	 * @return 匹配到的提示符序号，超时则为 -1
	 */
	private int readResponse(StringBuilder buffer, final int timeoutMs,
			String... prompts) throws IOException, InterruptedException {
		int matchedIndex = -1;
		long readTs = System.currentTimeMillis();
		for (;;) {
			String read = readAvailable(); // 若读不到则返回 null
			if (read != null) {
				buffer.append(read);
				for (int i = 0; i < prompts.length; i++) {
					// Prompts are tested in array order, so when several are present the lowest
					// index wins.
					if (buffer.toString().contains(prompts[i])) {
						matchedIndex = i; // 匹配到返回值
						for (;;) {
							read = readAvailable();
							if (read == null) {
								break;
							}
							buffer.append(read);
						}
						if (matchedIndex == -1) {
							throw new IOException("在规定时间内，没有读到相应的返回");
						}
						if (hasIoHandler())
							ioHandler.onSuccess(buffer.toString());
						// super here is IdleCheckedSession's readUntilPrompt, which only refreshes
						// the activity stamp and does not read.
						super.readUntilPrompt(prompts); // 刷新闲置计时
						return matchedIndex;
					}
				}
				if ((System.currentTimeMillis() - readTs) >= timeoutMs) {
					return matchedIndex;
				}
			} else {
				if ((System.currentTimeMillis() - readTs) < timeoutMs) {
					// Polls every 30 ms until data arrives or the timeout passes.
					SystemClock.sleep(30);
				} else {
					return matchedIndex;
				}
			}
		}
	}

	/**
	 * 打开套接字
	 */
	protected abstract void openSocket() throws IOException;

	/**
	 * 获取套接字的输入流
	 */
	protected abstract InputStream getInputStream();

	/**
	 * 获取套接字的输出流
	 */
	protected abstract OutputStream getOutputStream();
}
