package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface ConnectionState {
    public boolean isConnected() throws IOException, TimeoutException;

    public boolean isAuthenticated() throws IOException, TimeoutException;

    public boolean isTimedOut() throws IOException, TimeoutException;

    public boolean isEchoing() throws IOException, TimeoutException;

    public boolean isReadable() throws IOException, TimeoutException;

    public boolean isWritable() throws IOException, TimeoutException;

    public boolean isCancelled() throws IOException, TimeoutException;

    public boolean isFinished() throws IOException, TimeoutException;

    public boolean isPaused() throws IOException, TimeoutException;

    public boolean isLocked() throws IOException, TimeoutException;

    public boolean isEmpty() throws IOException, TimeoutException;

    public boolean isRunning() throws IOException, TimeoutException;

    public boolean isSecure() throws IOException, TimeoutException;

    public boolean isIdle() throws IOException, TimeoutException;
}
