package com.ralvivan;

/**
 * Called by PhoneController with 1 when ringing starts and 0 when it ends.
 */
public interface RingingListener {
	/**
	 * 
	 * @param status 1---振铃开始  0---振铃结束
	 */
	void onRinging(int status);
}
