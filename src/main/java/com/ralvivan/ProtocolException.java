package com.ralvivan;

/**
 * A packet that does not follow the encoding.
 */
public class ProtocolException extends OnuCmdException {

	private static final long serialVersionUID = 1L;

	public ProtocolException(String message) {
		super(message);
	}
}
