/*
 * An AbstractCommand whose argument starts as the " > " prompt marker; it also holds the success
 * and failure markers.
 */
package com.ralvivan;

final class ShellCommand extends AbstractCommand {
	public ShellCommand() {
		argument = PROMPT_MARK;
	}

	static final String SUCCESS_MARK = "SUCCESS";
	static final String FAIL_MARK = "FAIL";
	static final String PROMPT_MARK = " > ";
}
