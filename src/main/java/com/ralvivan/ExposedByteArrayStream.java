package com.ralvivan;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayStream extends ByteArrayOutputStream {

	public ExposedByteArrayStream(int size) {
		super(size);
	}

	public ExposedByteArrayStream() {
		super();
	}

	public byte[] getBuffer() {
		return buf;
	}


	public int getCount() {
		return count;
	}
}
