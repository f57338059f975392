/*
 * Callback contract for one decoded frame: its type, two integer arguments and a payload object.
 */
package com.ralvivan;

public interface TestEventListener {
	
	public void onMessage(int what, int arg1, int arg2, Object obj);

}
