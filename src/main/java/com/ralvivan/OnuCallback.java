/*
 * Lifecycle callbacks for an ONU task: start, progress, pause, stop, cancel, result or error.
 */
package com.ralvivan;

public interface OnuCallback {
	public void onStart();

	public void onProgress(Object info2);

	public void onPause();

	public void onStop();

	public void onCancel();

	public void onSuccess(Object info2);

	public void onError(Exception e);
}
