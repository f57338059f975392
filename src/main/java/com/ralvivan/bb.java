package com.ralvivan;

/**
 * {@link LinearSystem} under the short names {@link LinearRowFactory} calls it by.
 */
public class bb extends LinearSystem {

	public LinearRow c() {
		return createRow();
	}

	public Channel d() {
		return createSlackVariable();
	}

	public void a(LinearRow row, int sign) {
		addSingleError(row, sign);
	}

	public void a(LinearRow row) {
		addError(row);
	}
}
