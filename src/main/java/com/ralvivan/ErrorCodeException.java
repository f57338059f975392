package com.ralvivan;

/**
 * 命令执行异常，包含返回的错误码。
 * 
 */
public class ErrorCodeException extends OnuCmdException {

    public static final int UNKNOWN = 0;
    public static final int NOT_OPEN = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int END_OF_FILE = 4;

    private static final long serialVersionUID = 1L;
    protected int errorCode = 0;

    public ErrorCodeException() {
	super();
    }

    public ErrorCodeException(int errorCode) {
	super();
	this.errorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, String detailMessage) {
	super(detailMessage);
	this.errorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, String detailMessage,
	    Throwable throwable) {
	super(detailMessage, throwable);
	this.errorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, Throwable throwable) {
	super(throwable);
	this.errorCode = errorCode;
    }

    public ErrorCodeException(String detailMessage) {
	super(detailMessage);
    }

    public ErrorCodeException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public ErrorCodeException(Throwable throwable) {
	super(throwable);
    }

    public int getErrorCode() {
	return errorCode;
    }

}
