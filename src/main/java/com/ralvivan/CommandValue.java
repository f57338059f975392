package com.ralvivan;

/**
 * A byte connection packets are encoded onto and decoded from. Error codes of
 * {@link ErrorCodeException}: NOT_OPEN, END_OF_FILE.
 */
public abstract class CommandValue {

	public abstract boolean isAvailable();

	public abstract void connect() throws ErrorCodeException;

	public abstract void close();

	public abstract int read(byte[] buffer, int offset, int count) throws ErrorCodeException;

	// reads exactly count bytes
	public int readAll(byte[] buffer, int offset, int count) throws ErrorCodeException {
		int got = 0;
		while (got < count) {
			int ret = read(buffer, offset + got, count - got);
			if (ret <= 0) {
				throw new ErrorCodeException(ErrorCodeException.END_OF_FILE, "Cannot read. Remote side has closed. Tried to read "
						+ count + " bytes, but only got " + got + " bytes.");
			}
			got += ret;
		}
		return got;
	}

	public abstract void write(byte[] buffer, int offset, int count) throws ErrorCodeException;

	public void flush() throws ErrorCodeException {
	}
}
