/*
 * Callbacks for session events: connection changes, data sent or received, errors, timeouts and
 * close.
 */
package com.ralvivan;

public interface SessionListener {
    public void onConnected();

    public void onDisconnected();

    public void onReceive(Object data);

    public void onSend(Object data);

    public void onError(Exception e);

    public void onTimeout();

    public void onClose();
}
