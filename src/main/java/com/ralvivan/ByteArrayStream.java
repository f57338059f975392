package com.ralvivan;

/**
 * A read-only connection over a byte array, refilled with {@link #setBuffer(byte[])}.
 */
public class ByteArrayStream extends CommandValue {

	private byte[] buf;
	private int pos;
	private int end;

	public void setBuffer(byte[] buffer) {
		buf = buffer;
		pos = 0;
		end = buffer.length;
	}

	public void clearBuffer() {
		buf = null;
		pos = 0;
		end = 0;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void connect() throws ErrorCodeException {
	}

	@Override
	public void close() {
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws ErrorCodeException {
		int n = Math.min(end - pos, count);
		if (n > 0) {
			System.arraycopy(buf, pos, buffer, offset, n);
			pos += n;
		}
		return n;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws ErrorCodeException {
		throw new UnsupportedOperationException("No writing allowed!");
	}
}
