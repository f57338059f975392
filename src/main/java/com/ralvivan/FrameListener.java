package com.ralvivan;

/**
 * notify client and packet listen
 */
public interface FrameListener {
	/**
	 * Passes a code, two int arguments and an optional payload.
	 */
	void onNotify(int what, int arg1, int arg2, Object obj);
}
