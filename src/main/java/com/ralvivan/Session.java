/*
 * Contract for a connection to the ONU that sends commands and reads replies until a prompt
 * pattern, with an idle timeout and access to its CommandManager.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface Session {

    OnuConst.ErrorNO connect();

    String sendCommand(String command, int retryCount, String... patterns) throws IOException, InterruptedException;

    String readUntilPrompt(String... patterns) throws InterruptedException, IOException;

    void setIdleTimeout(TimeUnit unit, long timeout);

    OnuConst.ErrorNO disconnect();

    boolean isConnected();

    CommandManager getCommandManager();
}
