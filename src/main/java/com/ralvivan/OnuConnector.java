package com.ralvivan;

import java.io.IOException;

/**
 * ONU远程连接器（StOnuInspect stack）
 */
public interface OnuConnector {

	void connect() throws IOException;

	void disconnect() throws IOException;

	/**
	 * 登出并断开连接
	 */
	void close() throws IOException;

	boolean isConnected();

	void logout() throws IOException;

	/**
	 * 发送命令并读到提示符为止, 没有给提示符时用缺省提示符
	 */
	String sendCommand(String command, int timeout, String... regex) throws IOException;

	/**
	 * 发送命令并读取响应
	 */
	String sendCmd(String command, int timeout) throws IOException, InterruptedException;

	String readUntilPrompt(String... regex) throws IOException;
}
