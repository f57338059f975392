/*
 * Concrete Telnet transport for the ONU session, built on the Apache Commons Net TelnetClient. The
 * constructor configures a client with terminal-type, window-size, echo and suppress-go-ahead
 * option handlers. TelnetSession's login loop then calls openSocket and reads and writes through
 * this client's streams. Host and port come from system properties and fall back to defaults when
 * those properties are absent.
 */
package com.ralvivan;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOptionHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * 对于Telnet协议的实现
 */
public final class OnuTelnetSession extends TelnetSession {

	private final String tag = getClass().getName();
	private final TelnetClient telnetClient;
	/**
	 * Each connection attempt is bounded by 2 s. TelnetSession's login loop retries failed
	 * attempts.
	 */
	final int connectTimeoutMs = 2000;
	/** ONU 的地址与端口 (系统属性), 测试时指向 127.0.0.1 上的替身 */
	public static final String HOST_PROPERTY = "ralvivan.onu.host";
	public static final String PORT_PROPERTY = "ralvivan.onu.port";

	/**
	 * 构建方法
	 */
	public OnuTelnetSession(Context context, OnuCallback mIoHandler,
			TransmissionChannel transmissionChannel) throws SocketException {
		super(context, mIoHandler, transmissionChannel);
		telnetClient = createTelnetClient();
	}

	/**
	 * 实例化具体的telnet客户端
	 */
	private TelnetClient createTelnetClient() throws SocketException {
		TelnetClient tc = new TelnetClient();
		tc.setConnectTimeout(connectTimeoutMs);
		TerminalTypeOptionHandler ttOpt = new TerminalTypeOptionHandler("VT100", false,
				false, true, false);
		TelnetOptionHandler sizeOpt = new WindowSizeOptionHandler(256, 1024, false, false,
				true, false);
		EchoOptionHandler echoOpt = new EchoOptionHandler(true, true, true, false);
		SuppressGAOptionHandler gaOpt = new SuppressGAOptionHandler(true, true, true, true);
		// The receive buffer uses the parent's bufferSize, which is 128 * 1024 = 131072.
		tc.setReceiveBufferSize(bufferSize);
		tc.setSendBufferSize(65536);
		try {
			tc.addOptionHandler(ttOpt);
			tc.addOptionHandler(sizeOpt);
			tc.addOptionHandler(echoOpt);
			tc.addOptionHandler(gaOpt);
		} catch (InvalidTelnetOptionException ex1) {
			Log.e(tag, "建立链接失败", ex1);
			if (hasIoHandler()) {
				ioHandler.onError(ex1);
				return null;
			}
			return tc;
		} catch (IOException ex2) {
			Log.e(tag, "建立链接失败", ex2);
			if (hasIoHandler()) {
				ioHandler.onError(ex2);
				return null;
			}
			return tc;
		}
		// onStart is reached only when all four option handlers registered.
		if (hasIoHandler())
			ioHandler.onStart();
		return tc;
	}

	@Override
	protected void openSocket() throws IOException {
		// Integer.getInteger falls back to 23 when the port property is absent or not a number.
		telnetClient.connect(System.getProperty(HOST_PROPERTY, "192.168.2.1"), Integer.getInteger(PORT_PROPERTY, 23));
		// A value of 0 means socket reads never time out. The time limits come from TelnetSession
		// polling available() instead of blocking reads.
		telnetClient.setSoTimeout(0); // 读取超时
	}

	@Override
	protected InputStream getInputStream() {
		return telnetClient.getInputStream();
	}

	@Override
	protected OutputStream getOutputStream() {
		return telnetClient.getOutputStream();
	}
}
