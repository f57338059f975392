package com.ralvivan;

class BaseResponse {

	@JsonKey(value = "status")
	private int status = -1;

	@JsonKey(value = "message")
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
