/*
 * Abstract device link that sessions check before login. Subclasses implement open, close and
 * isConnected, and both stream getters return null unless overridden.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TransmissionChannel {

	public abstract void open() throws IOException;

	public abstract void close();

	public abstract boolean isConnected();

	public InputStream getInputStream() {
		return null;
	}

	public OutputStream getOutputStream() {
		return null;
	}

}
