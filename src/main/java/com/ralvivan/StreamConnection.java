/*
 * Adapts plain Java input and output streams to the CommandValue operations, turning IOExceptions
 * and missing streams into ErrorCodeException with a code.
 */
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// this command interaction is inheritable.
public class StreamConnection extends CommandValue {
	protected InputStream input = null;
	protected OutputStream output = null;

	protected StreamConnection() {
	}
	
	public StreamConnection(InputStream input) {
		this.input = input;
	}

	public StreamConnection(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public StreamConnection(OutputStream output) {
		this.output = output;
	}

	/**
	 * Always reports available and connect does nothing, so a connection is usable as soon as it
	 * holds a stream.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void connect() throws ErrorCodeException {
		return;
	}

	@Override
	public void close() {
		// Each stream is closed separately and set to null even when its close fails, so a second
		// close does nothing and later reads or writes fail with NOT_OPEN.
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
		}

		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int count) 
			throws ErrorCodeException {
		if (input == null) {
			throw new ErrorCodeException(ErrorCodeException.NOT_OPEN,
					"Cannot read from null inputStream");
		}

		int read;
		try {
			read = input.read(buffer, offset, count);
		} catch (IOException e) {
			throw new ErrorCodeException(ErrorCodeException.UNKNOWN, e);
		}
		// A -1 end-of-stream result becomes END_OF_FILE, so callers only see counts of zero or
		// more.
		if (read < 0) {
			throw new ErrorCodeException(ErrorCodeException.END_OF_FILE);
		}
		return read;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) 
			throws ErrorCodeException {
		// Write and flush both need the output stream, so a connection built only with an input
		// stream fails them with NOT_OPEN.
		if (output == null) {
			throw new ErrorCodeException(ErrorCodeException.NOT_OPEN,
						"Cannot write to null outputStream");
		}
		try {
			output.write(buffer, offset, count);
		} catch (IOException e) {
			throw new ErrorCodeException(ErrorCodeException.UNKNOWN, e);
		}
	}

	@Override
	public void flush() throws ErrorCodeException {
		if (output == null) {
			throw new ErrorCodeException(ErrorCodeException.NOT_OPEN,
					"Cannot flush null outputStream");
		}

		try {
			output.flush();
		} catch (IOException e) {
			throw new ErrorCodeException(ErrorCodeException.UNKNOWN, e);
		}
		return;
	}
}
