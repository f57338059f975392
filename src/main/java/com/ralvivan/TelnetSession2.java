/*
 * Runs a line-oriented command session over Telnet with Apache Commons Net and reports events to
 * an optional SessionListener. The client is configured once in the constructor. Then connect
 * opens the socket and wraps its streams. sendCommand writes one line and polls the input until
 * one of the marker strings appears, and returns everything it read. Reads go into one shared char
 * buffer, so the reading methods are synchronized. Each step also calls the matching
 * AbstractSession method.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOptionHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

public class TelnetSession2 extends AbstractSession {
    /**
     * Fixed deadline used by readUntilPrompt; sendCommand takes its timeout from the caller
     * instead.
     */
    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private static final String TAG = "MyTelnet";
    /**
     * 131072 chars; readAvailable fills at most one less than this per call.
     */
    private final int bufferSize = 128 * 1024;
    /**
     * Reused by every read, so reads must not overlap; the synchronized public methods keep them
     * in sequence.
     */
    private final char[] readBuffer = new char[bufferSize];
    private final String host;
    private final int port;
    private final TelnetClient telnet;

    /**
     * Null until connect runs; sendLine checks isConnected first, so sending before connect throws
     * IOException rather than touching a null stream.
     */
    private InputStream input;
    private PrintStream output;

    public TelnetSession2(String host, int port, SessionListener ioHandler) throws Exception {
        super(ioHandler);
        this.host = host;
        this.port = port;

        this.telnet = createTelnet();
    }


    @Override
    public synchronized String sendCommand(String command, int timeout, String... regex) throws IOException {
        // sendLine either returns true or throws, so the superclass hook runs for every command
        // that was actually written.
        if (this.sendLine(command)) {
            super.sendCommand(command, timeout, regex);
        }
        StringBuilder buffer = new StringBuilder();
        // With no markers given, it waits for one of three common shell prompt endings; no prompt
        // within the timeout surfaces as an IOException from waitForPrompt.
        if (regex == null || regex.length == 0) {
            this.waitForPrompt(buffer, timeout, "/ #", " > ", "# ");
        }else{
            this.waitForPrompt(buffer, timeout, regex);
        }


        return buffer.toString();
    }

    @Override
    public synchronized String readUntilPrompt(String... regex) throws IOException {
        StringBuilder buffer = new StringBuilder();
        // Uses the fixed 2000 ms deadline; with no markers nothing can match, so the call throws
        // after that time.
        this.waitForPrompt(buffer, DEFAULT_TIMEOUT_MS, regex);
        return buffer.toString();
    }

    @Override
    public synchronized void connect() throws IOException {
        this.telnet.connect(this.host, this.port);
        // Zero disables the socket read timeout; waiting is bounded instead by waitForPrompt,
        // which reads only when bytes are already available.
        this.telnet.setSoTimeout(0);
        this.input = this.telnet.getInputStream();
        this.output = new PrintStream(this.telnet.getOutputStream());
        super.connect();
        if (hasIoHandler()) {
            ioHandler.onConnected();
        }
    }

    public synchronized void reconnect() throws IOException {
        this.disconnect();
        this.connect();
    }

    @Override
    public void logout() throws IOException {
        // Only writes exit to the remote side; the socket stays open until disconnect is called.
        if (isConnected()) {
            this.output.println("exit");
            this.output.flush();
        }
    }

    @Override
    public synchronized void disconnect() throws IOException {
        this.telnet.disconnect();
        super.disconnect();
    }

    @Override
    public boolean isConnected() {
        // Requires both an open socket and the client reporting itself available.
        return this.telnet.isConnected() && this.telnet.isAvailable();
    }

    /**
     * Buffer sizes and option handlers are set here, before any connect, so they apply when the
     * socket opens and options are negotiated; registering a handler can throw, hence the broad
     * throws clause.
     */
    private TelnetClient createTelnet() throws Exception {
        int IDLE_TIMEOUT_MS = 2000;
        TelnetClient telnet = new TelnetClient();
        telnet.setConnectTimeout(IDLE_TIMEOUT_MS);
        TerminalTypeOptionHandler term = new TerminalTypeOptionHandler("VT100", false, false, true, false);
        // Advertises a window 256 columns wide and 1024 rows high.
        TelnetOptionHandler window = new WindowSizeOptionHandler(256, 1024, false, false, true, false);
        EchoOptionHandler echo = new EchoOptionHandler(true, true, true, false);
        SuppressGAOptionHandler goAhead = new SuppressGAOptionHandler(true, true, true, true);
        telnet.setReceiveBufferSize(128 * 1024);
        int TX_BUFFER_SIZE = 65536;
        telnet.setSendBufferSize(TX_BUFFER_SIZE);
        telnet.addOptionHandler(term);
        telnet.addOptionHandler(window);
        telnet.addOptionHandler(echo);
        telnet.addOptionHandler(goAhead);

        return telnet;
    }

    private boolean sendLine(String command) throws IOException {
        if (isConnected()) {
            this.output.println(command);
            this.output.flush();

            if (hasIoHandler()) {
                ioHandler.onSend(command);
            }

            return true;
        }
        // Logs, notifies the listener, then throws, so callers never receive false.
        LogUtil.error(TAG, "发送异常，连接断开");
        IOException exception = new IOException("连接已断开");
        if (hasIoHandler()) {
            ioHandler.onError(exception);
        }
        throw exception;

    }

    private String readAvailable() throws IOException {
        String result = null;
        // Returns null when nothing is waiting, so waitForPrompt can poll instead of blocking.
        if (this.input.available() > 0) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            // Reads one chunk of at most 131071 chars, decoded with the platform default charset.
            int n = reader.read(this.readBuffer, 0, this.readBuffer.length - 1);
            result = new String(this.readBuffer, 0, n);
        }
        return result;
    }

    /**
     * @param buffer
     *            The buffer into which the received text is appended.
     * @param timeoutMillis
     *            How long to keep waiting, in milliseconds, while no data
     *            arrives.
     * @param regex
     *            strings which mark the end of telnet reading.
     * @return index of the first string found in the buffer, -1 otherwise
     * @throws IOException
     *            if reading from the connection fails
     */
    private int waitForPrompt(final StringBuilder buffer, final int timeoutMillis,
                               final String... regex)
            throws IOException {
        int ret = -1;
        String res;
        // The deadline counts from the start of this call and is not reset when data arrives, so a
        // steady stream that never shows a marker still ends after timeoutMillis.
        long startTime = System.currentTimeMillis();
        while (true) {
            res = this.readAvailable();
            if (res != null) {
                buffer.append(res);
            } else {
                if (System.currentTimeMillis() - startTime >= timeoutMillis) {
                    break;
                }
                try {
                    // Polls every 100 ms, so the 2000 ms default allows about 20 empty checks.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early with -1, without an exception or a listener
                    // call.
                    return ret;
                }
                continue;
            }
            // Plain substring match over the whole buffer, in list order: with markers {"# ", " >
            // "} and buffer "a > b# ", the result is 0, not the marker that appeared first.
            for (int i = 0; i < regex.length; ++i) {
                String pattern = regex[i];
                if (buffer.toString().contains(pattern)) {
                    ret = i;
                    break;
                }
            }
            if (ret == -1 && System.currentTimeMillis() - startTime >= timeoutMillis) {
                break;
            }
            if (ret != -1) {
                // After a match, drains whatever is already available, so trailing output is not
                // left over for the next command.
                while ((res = this.readAvailable()) != null) {
                    buffer.append(res);
                }
                break;
            }
        }
        if (ret == -1) {
            // No marker within the deadline; text read so far stays in the caller's buffer, but
            // the caller only gets this exception.
            throw new IOException("在规定时间内，没有读到相应的返回");
        }else{
            if (hasIoHandler()) {
                ioHandler.onReceive(buffer.toString());
            }
            super.readUntilPrompt(regex);
        }
        return ret;
    }
}
