package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface SessionControl extends ConnectionState{
    public void setObserver(RingingListener observer);

    public boolean isBlocked() throws IOException;

    public boolean waitUntilReady() throws IOException, TimeoutException;

    public boolean hasPendingInput() throws IOException;

    public boolean waitForCompletion() throws IOException, TimeoutException;

    public boolean waitForResponse() throws IOException, TimeoutException;

    public boolean isStopped();
}
