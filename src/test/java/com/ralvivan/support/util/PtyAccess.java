package com.ralvivan.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Test helper: TestPty (a pseudo-terminal standing in for a serial line) for tests outside this package.
 */
public final class PtyAccess implements AutoCloseable {
    private final TestPty pty;

    public PtyAccess() throws IOException {
        pty = new TestPty();
    }

    /** the device path a port is opened at */
    public String slavePath() {
        return pty.slavePath;
    }

    /** the device's side: what the port sends */
    public InputStream in() {
        return pty.in;
    }

    /** the device's side: what the port receives */
    public OutputStream out() {
        return pty.out;
    }

    @Override
    public void close() {
        pty.close();
    }
}
