/*
 * Gson-mapped status and message shared by response types. status stays -1 when the parsed JSON
 * has no status field.
 */
package com.ralvivan;

import com.google.gson.annotations.SerializedName;

class BaseResponse {

	@SerializedName(value = "status")
	private int status = -1;

	@SerializedName(value = "message")
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
