/*
 * Declares a byte channel that is opened, written and read under a timeout, then closed, reporting
 * its progress through the five-step ConnectionState enum.
 */
package com.ralvivan.support.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface ConnectionChannel {
	public void open() throws IOException;

	public boolean write(long time, TimeUnit timeUnit, byte[] buffer) throws IOException;

	public byte[] read(long time, TimeUnit timeUnit, String... tips) throws IOException;

	public void close() throws IOException;

	public ConnectionState getState();

	public static enum ConnectionState {
		noConnection, connecting, connected, disconnecting, disconnected
	}
}
