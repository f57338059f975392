/*
 * A checked exception for ONU command failures, with four constructors that pass the message and
 * cause straight to Exception.
 */
package com.ralvivan;

public class OnuCmdException extends Exception {

	private static final long serialVersionUID = 1L;

	public OnuCmdException() {
		
	}

	public OnuCmdException(String s) {
		super(s);
		
	}

	public OnuCmdException(Throwable e) {
		super(e);
		
	}

	public OnuCmdException(String s, Throwable e) {
		super(s, e);
		
	}

}
