/*
 * Drives a modem's telnet command line through one shared Apache Commons Net TelnetClient, handed
 * out as a lazily created singleton. connect() opens the connection and writes the login,
 * interact() writes one command and gathers the reply into a shared buffer, topping it up through
 * drainInput() until a prompt appears, and disconnect() closes the streams and client. All of
 * these share the client, its streams and the buffer, and are synchronized on the instance so one
 * exchange runs at a time. interact() needs a successful connect() first, or it returns an empty
 * list.
 */
package com.ralvivan;

import android.os.SystemClock;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

class BroadcomSocketDriver extends ModemDriver {

	private static final String TAG = "ModemSocketWithApache";

	private static BroadcomSocketDriver instance7 = null;

	public static BroadcomSocketDriver getInstance() {
		if (instance7 == null) {
			instance7 = new BroadcomSocketDriver();
		}

		return instance7;
	}

	TelnetClient socket = null;

	PrintStream output;

	InputStream input;

	/**
	 * Reply buffer of maxBufferSize bytes, with bufferLength counting the bytes of the current
	 * reply. Every read leaves the last byte free, so the reply can be converted with one extra,
	 * zeroed byte.
	 */
	byte[] buffer = null;

	int bufferLength = 0;

	BroadcomSocketDriver() {
		super();

		socket = new TelnetClient();

		buffer = new byte[maxBufferSize];
		bufferLength = 0;
	}

	@Override
	public synchronized boolean connect() throws InterruptedException {
		boolean result = false;
		if (socket != null) {
			// A live connection is closed first. The one-second pause runs whenever a client
			// object exists, including the one made by the constructor.
			if (socket.isAvailable() && socket.isConnected()) {
				try {

					socket.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			SystemClock.sleep(1000);
		}
		try {
			// A fresh client is built on every call. On a socket or I/O failure the method returns
			// false and leaves output and input as they were.
			socket = new TelnetClient();
			socket.setReceiveBufferSize(maxBufferSize);
			socket.setConnectTimeout(20000);
			socket.connect(DslConstants.modemHost(), DslConstants.modemPort());

		} catch (SocketException e1) {
			e1.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

		output = new PrintStream(socket.getOutputStream());

		input = socket.getInputStream();

		// The login is written without reading any answer. The user name and password each get a
		// two-second pause, and true is returned once the TCP connection is up.
		output.println(DEFAULT_USER);
		output.flush();
		Thread.sleep(2000);
		output.println(DEFAULT_PASSWORD);
		output.flush();
		Thread.sleep(2000);

		return true;
	}

	@Override
	public synchronized void disconnect() {
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			output = null;
		}

		if (input != null) {
			try {
				input.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			input = null;
		}

		if (socket != null) {
			try {
				socket.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	@Override
	public synchronized List<String> interact(String strModemCmd, int iDelay)
			throws InterruptedException, IOException {
		int readLength = 0;
		List<String> ret = null;

		// Before connect(), or after disconnect() has nulled these fields, the caller gets an
		// empty list instead of an exception.
		if (socket == null || input == null || output == null) {
			DslLogger.error(TAG, "ModemSocketWithApache::interactive"
					+ " client=" + "null");
			ret = new ArrayList<String>();
			return ret;
		}

		DslLogger.verbose(TAG, "ModemSocketWithApache::interactive");

		output.println(strModemCmd);
		DslLogger.debug(TAG, strModemCmd);
		output.flush();

		int micTemp = Math.max(50, iDelay);

		// Zeroing matters because the reply is converted with one byte past bufferLength, and that
		// byte must not carry text from an earlier reply.
		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = 0;
		}
		SystemClock.sleep(micTemp);

		bufferLength = 0;
		// End of stream (-1) becomes an IOException. A read of zero bytes leaves bufferLength at
		// 0, so an empty list is returned.
		readLength = input.read(buffer, bufferLength, buffer.length
				- bufferLength - 1);

		if (readLength > 0) {
			bufferLength += readLength;
		} else if (readLength < 0) {
			throw new IOException();
		}
		try {
			drainInput();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		ret = new ArrayList<String>();

		String strResult = null;
		if (bufferLength > 1) {

			int s = 0;
			strResult = new String(buffer, 0, bufferLength + 1);

			// wait until the prompt or a password request shows up, at most 120 rounds
			while (strResult.lastIndexOf(">") < 0 && s < 120
					&& !strResult.contains("assword:")) {
				++s;
				// Each round waits 50 ms, so the wait tops out near 120 × 50 ms = 6000 ms plus
				// read time.
				Thread.sleep(50);
				try {
					drainInput();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				DslLogger.debug(
						"打",
						"本次收到的最后一个字符为>的索引：" + s + "   "
								+ strResult.lastIndexOf(">"));
				strResult = new String(buffer, 0, bufferLength + 1);
			}

			// A reply reporting a lock failure is dropped, and the caller gets an empty list.
			if (!strResult.contains("Could not run command due to lock failure")) {

				// The character class also holds '|', so "a|b\r\n" splits into "a" and "b". Runs
				// of separators collapse into one break.
				String[] strInfos = strResult.split("[\r|\n]+");
				for (int i = 0; i < strInfos.length; ++i) {
					ret.add(strInfos[i]);
				}
			}
		}
		return ret;
	}

	/**
	 * Appends whatever bytes are already waiting to the reply, pausing 10 ms between reads so more
	 * can arrive. It stops when the stream is idle or only the spare byte is left.
	 */
	public synchronized void drainInput() throws InterruptedException,
			IOException {
		while (input.available() > 0 && bufferLength < buffer.length - 1) {
			bufferLength += input.read(buffer, bufferLength, buffer.length
					- bufferLength - 1);

			Thread.sleep(10);
		}

	}
}
