/*
 * Receives an HTTP request's outcome: URL id, result code, error code, payload.
 */
package com.ralvivan;

/**
 * HTTP请求返回消息通知接口
 */

public interface ResultCallback {

	void onResult(int urlType, int resultCode, int errorCode, Object result);
	
}
