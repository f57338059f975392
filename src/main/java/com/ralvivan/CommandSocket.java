/*
 * Wraps a connected TCP socket in a text channel. The constructors connect through Socket, and the
 * initializer block then wraps the socket streams in a PrintWriter and a BufferedReader. The send
 * methods write and flush text, readString and readInto pull whatever characters have arrived, and
 * release closes everything.
 */
package com.ralvivan;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.CharBuffer;

class CommandSocket extends Socket {

	public CommandSocket(String dstName, int dstPort)
			throws UnknownHostException, IOException {
		super(dstName, dstPort);
	}

	public CommandSocket(String dstName, int dstPort, InetAddress localAddress,
			int localPort) throws IOException {
		super(dstName, dstPort, localAddress, localPort);
	}

	private static final String TAG = "MySocket";

	private OutputStream outStream = null;
	private InputStream inStream = null;

	private PrintWriter writer = null;
	private BufferedReader reader = null;

	{
		// This runs after super() has connected, so the streams exist. The fields are declared
		// above this block, so their null initializers run first and do not overwrite these
		// values.
		outStream = getOutputStream();
		inStream = getInputStream();
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
				outStream)), true);
		reader = new BufferedReader(new InputStreamReader(inStream));
	}

	public void sendRaw(String data){
		writer.printf("%s", data);
		writer.flush();
		Log.d(TAG, data);
	}
	
	public void sendLine(String orderString) {
		writer.println(orderString);
		writer.flush();
		Log.d(TAG, orderString);
	}

	public void sendChar(char orderChar) {
		writer.print(orderChar);
		writer.flush();
	}

	/**
	 * Reads once into a buffer of capacity chars and returns only the filled part, using the
	 * buffer position as the length. For example, capacity 64 with 10 chars available gives a
	 * 10-char string, and end of stream gives an empty string.
	 */
	public String readString(int capacity) throws InterruptedException,
			IOException {
		String retString = null;
		CharBuffer cb = CharBuffer.allocate(capacity);
		if (cb != null) {
			CharBuffer cb1 = readInto(cb);
			if (cb1 != null) {
				retString = new String(cb1.array(), 0, cb.position());
			}
		}
		return retString;
	}

	public synchronized CharBuffer readInto(CharBuffer scktCharBuffer)
			throws InterruptedException, IOException {
		// Blocks until at least one char arrives or the stream ends. The returned count is
		// discarded; callers use the buffer's advanced position instead.
		reader.read(scktCharBuffer);
		return scktCharBuffer;
	}

	public void release() {
		// Closes the wrappers, then the streams, then the socket. An IOException stops the
		// remaining closes and is only logged.
		try {
			reader.close();
			writer.close();
			outStream.close();
			inStream.close();

			close();
		} catch (IOException e) {
			Log.e(TAG, "close socket failed");
		}
	}
	

}
