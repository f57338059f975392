package com.ralvivan;

import java.io.IOException;

/**
 * 构造连接,打开,收发
 */
public interface Transport {

	/**
	 * 打开连接
	 * 
	 * @throws IOException
	 */
	void open(Object arg);

	/**
	 * 发送消息
	 */
	boolean send(byte[] data);

	/**
	 * Closes the connection and may throw IOException.
	 */
	void close() throws IOException;
}
