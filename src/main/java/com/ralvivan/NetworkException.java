package com.ralvivan;

/**
 * The network card cannot be opened (eth0 does not come up).
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException() {
		super("network card cannot open");
	}

	public NetworkException(String message) {
		super(message);
	}
}
